/*
 * Holds one scene's identity, display fields and Instruction list, read from and written to an XML
 * form. parseXml copies values from a node named scene and builds an Instruction for each child
 * named i, and toXml writes the fields back as attributes with each instruction's own XML nested
 * inside. The alias getters and setters at the end read and write the same fields as the plain
 * ones.
 */
package com.sn.shome.lib.data.model;

import com.sn.shome.lib.service.connection.CommandUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.c.j;

public class Scene implements Serializable {
    private String id;
    private String name;
    private String nick;
    private String resUrl;
    private String resId;
    private String ord;
    private ArrayList items;
    private boolean isFav = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    /**
     * Does nothing unless el is non-null and its n() is scene. resurl is read after respath, so
     * when both are non-empty resurl wins; an empty value for these or resid keeps the current
     * field. isFav becomes true only for exactly 1, and items is replaced by a new list even when
     * there are no i children.
     */
    public void parseXml(j el) {
        if (el != null && "scene".equals(el.n())) {
            setId(el.e("id"));
            setName(el.e("name"));
            setNick(el.e("nick"));
            if (el.e("respath") != null && el.e("respath").length() > 0) {
                setResUrl(el.e("respath"));
            }
            if (el.e("resurl") != null && el.e("resurl").length() > 0) {
                setResUrl(el.e("resurl"));
            }
            if (el.e("resid") != null && el.e("resid").length() > 0) {
                setResId(el.e("resid"));
            }

            setOrd(el.e("ord"));
            if ("1".equals(el.e("isFav"))) {
                setFav(true);
            } else {
                setFav(false);
            }
            ArrayList ins = new ArrayList();
            setItems(ins);

            Iterator it = el.i();
            while (it.hasNext()) {
                j i = (j) it.next();
                if ("i".equals(i.n())) {
                    Instruction instruct = new Instruction();
                    instruct.loadFromXml(i);
                    ins.add(instruct);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Ignores null, so this setter cannot clear the field; setIconPath assigns without that check.
     */
    public void setResUrl(String resUrl) {
        if (resUrl != null) {
            this.resUrl = resUrl;
        }
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResId() {
        return resId;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isFav() {
        return isFav;
    }

    public String getOrd() {
        return ord;
    }

    public String getNick() {
        return nick;
    }

    /**
     * id and name are always written, as null if unset, and the other four attributes only when
     * non-null. Any of those four adds a changed attribute holding the current time in
     * milliseconds; e.g. id 5, name Home and ord 2 give <scene id="5" name="Home" ord="2"
     * changed="..."> followed by the instructions and </scene>. Only resurl has its ampersands
     * escaped.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<scene id=\"" + id + "\" name=\"" + name + "\"");
        String changed = "0";
        if (getNick() != null) {
            changed = new Date().getTime() + "";
            sb.append(" nick=\"" + nick + "\"");
        }
        if (getResUrl() != null) {
            changed = new Date().getTime() + "";
            sb.append(" resurl=\"" + CommandUtils.escapeAmpersand(resUrl) + "\"");
        }
        if (getResId() != null) {
            changed = new Date().getTime() + "";
            sb.append(" resid=\"" + resId + "\"");
        }
        if (getOrd() != null) {
            changed = new Date().getTime() + "";
            sb.append(" ord=\"" + getOrd() + "\"");
        }

        if (!changed.equals("0")) {
            sb.append(" changed=\"" + changed + "\"");
        }

        sb.append(">");
        if (items != null && items.size() > 0) {
            for (Iterator tit = items.iterator(); tit.hasNext(); ) {
                Instruction ins = (Instruction) tit.next();
                sb.append(ins.toXml());
            }
        }
        sb.append("</scene>");
        return sb.toString();
    }

    // Names the managers and screens use.
    public boolean isFavorite() {
        return isFav;
    }

    public void setNickname(String value) {
        this.nick = value;
    }

    public void setIconPath(String value) {
        this.resUrl = value;
    }

    public String getIconName() {
        return resId;
    }

    public void setIconName(String value) {
        this.resId = value;
    }


    public String getSceneId() {
        return id;
    }

    public String getAlias() {
        return nick;
    }

    public ArrayList getInstructions() {
        return items;
    }
}
