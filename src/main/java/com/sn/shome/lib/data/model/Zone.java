/*
 * Holds a security zone's fields and defence mode, read from a node named zone and written back as
 * a minimal XML element. parseXml sets id, name, nick and path, while toXml writes only id and
 * name; the other fields are filled by their own setters.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;

import org.c.j;

public class Zone implements Serializable {

    private String id, name, nick, location, description, address, path, group,
            type, code;

    /**
     * Starts as defenceCancel until setDefenceMode is called.
     */
    private Area.SecurityStatus defenceMode = Area.SecurityStatus.defenceCancel;

    public Area.SecurityStatus getDefenceMode() {
        return defenceMode;
    }

    public void setDefenceMode(Area.SecurityStatus defenceMode) {
        this.defenceMode = defenceMode;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Leaves the fields unchanged unless aEl is non-null and its n() is zone.
     */
    public void parseXml(j aEl) {
        if (aEl != null && "zone".equals(aEl.n())) {
            setId(aEl.e("id"));
            setName(aEl.e("name"));
            setNick(aEl.e("nick"));
            setPath(aEl.e("path"));
        }
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNick() {
        return nick;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Yields e.g. <zone id="3" name="Hall" /> for id 3 and name Hall; a null field is written as
     * the text null.
     */
    public String toXml() {
        String str = "<zone id=\"" + id + "\" name=\"" + name
                + "\" />";
        return "" + str;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }


    public String getNickname() {
        return nick;
    }
}
