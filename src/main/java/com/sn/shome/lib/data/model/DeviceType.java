/*
 * Holds a "ctype" element: an id, nick, icon id, icon url and order. parseXml fills them, toXml
 * writes back only the attributes that are present, and equals compares by id alone.
 */
package com.sn.shome.lib.data.model;

import com.sn.shome.lib.service.connection.CommandUtils;

import java.io.Serializable;

import org.c.j;

public class DeviceType implements Serializable, NamedItem {

    private String nick;

    private String resUrl;
    private String resId;
    private String ord;
    private String id;

    public DeviceType() {
    }

    public DeviceType(String id) {
        this.id = id;
    }

    /**
     * @return the nick
     */
    public String getNick() {
        return nick;
    }

    /**
     * @param nick the nick to set
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    public void parseXml(j item) {
        if (item != null && "ctype".equals(item.n())) {
            setId(item.e("id"));
            setNick(item.e("nick"));
            // An absent or empty resid or resurl keeps the value already held, while ord is set
            // even when the attribute is missing.
            if (item.e("resid") != null && item.e("resid").length() > 0) {
                setResId(item.e("resid"));
            }
            if (item.e("resurl") != null && item.e("resurl").length() > 0) {
                setResUrl(item.e("resurl"));
            }
            setOrd(item.e("ord"));
        }
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getOrd() {
        return ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 重写比较方法
     */
    @Override
    public boolean equals(Object obj) {
        // Returns false whenever this instance's id is null, whatever obj is.
        if (obj instanceof DeviceType && id != null) {
            return id.equals(((DeviceType) obj).getId());
        } else {
            return false;
        }
    }

    public String toXml() {
        StringBuilder builder = new StringBuilder();

        builder.append("<ctype id=\"" + getId() + "\"");
        // A nick that is null, empty or only spaces is left out.
        if (getNick() != null && getNick().trim().length() > 0) {
            builder.append(" nick=\"" + getNick() + "\"");
        }
        if (getResId() != null) {
            builder.append(" resid=\"" + getResId() + "\"");
        }
        if (getResUrl() != null) {
            // Only resUrl goes through CommandUtils.escapeAmpersand.
            builder.append(" resurl=\"" + CommandUtils.escapeAmpersand(getResUrl()) + "\"");
        }
        if (getOrd() != null) {
            builder.append(" ord=\"" + getOrd() + "\"");
        }
        builder.append("/>");
        return builder.toString();

    }

    // Names the managers and screens use.
    public void parse(j item) {
        parseXml(item);
    }

    /**
     * Returns the id; getIconName returns resId and getSort returns ord.
     */
    public String getType() {
        return id;
    }

    public String getIconName() {
        return resId;
    }

    public String getSort() {
        return ord;
    }
}
