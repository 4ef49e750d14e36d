package com.sn.shome.lib.data.model;

import com.sn.shome.lib.service.connection.CommandUtils;

import java.io.Serializable;
import java.util.Date;

import org.c.j;
import org.jivesoftware.smack.g.o;

/**
 * An "i" element as parseXml reads it and toXml writes it. getEpid and setEpid use the field oid2.
 */
public class DeviceItem extends ValueItem implements Serializable{

    private String id;
    private String name;
    private String dtype;
    private String oid2;
    private String nick;
    private String resId;
    private boolean visible = false;
    private boolean favorite = false;
    private String ord = null;
    private String resUrl = null;

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Acts only when item is non-null and its n() is "i". The attributes map as follows: id to id,
     * name to name, dtype to dtype, nick to nick, ord to ord and resid to resId. oid and val go to
     * the inherited setters.
     */
    public void parseXml(j item) {
        if (item != null && "i".equals(item.n())) {

            setId(item.e("id"));
            setName(item.e("name"));
            setDtype(item.e("dtype"));

            setNick(item.e("nick"));
            // favorite is true only for exactly "1". Any other value, or a missing attribute,
            // clears it.
            if ("1".equals(item.e("isFav"))) {
                setFavorite(true);
            } else {
            	setFavorite(false);
            }
            setOid(item.e("oid"));
            setValue(item.e("val"));
            setOrd(item.e("ord"));
            // resurl is applied after respath, so it wins when both are present. Unlike
            // AreaDetail, an empty string is accepted here.
            if (item.e("respath")!=null) {
                setIconPath(item.e("respath"));
            }
            if (item.e("resurl") != null) {
                setIconPath(item.e("resurl"));
            }
            setIconName(item.e("resid"));
        }
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getIconName() {
        return resId;
    }

    public String getOrd() {
        return ord;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @param epid the epid to set
     */
    public void setEpid(String epid) {
        // oid2 is set only through this method, never by parseXml.
        this.oid2 = epid;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;

    }

    /**
     * The set carries this item's epid, oid and value. When nick is null, the set's nick falls
     * back to name.
     */
    public CommandSet toCommandSet() {
        CommandSet set = new CommandSet();
        set.setDtype(dtype);
        set.setEpid(oid2);
        set.setName(name);

        if (nick != null)
            set.setNick(nick);
        else
            set.setNick(name);

        set.setOid(getOid());
        set.setValue(getValue());
        set.setId(id);
        set.setOrd(ord);
        return set;
    }

    /**
     * Writes an <i .../> element. nick, ord, resurl and resid are written only when non-null, and
     * any one of them adds a millisecond changed timestamp. favorite, visible and oid2 are not
     * written.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        String changed = "0";
        sb.append("<i ");
        sb.append("id=");
        sb.append("\"" + id + "\"");
        sb.append(" name=");
        sb.append("\"" + name + "\"");
        sb.append(" dtype=");
        sb.append("\"" + dtype + "\"");
        sb.append(" oid=");
        sb.append("\"" + getOid() + "\"");
        sb.append(" val=");
        sb.append("\"" + getValue() + "\"");

        if (nick != null) {
            sb.append(" nick=");
            sb.append("\"" + o.escapeForXML(nick) + "\"");
            changed = "" + new Date().getTime();
        }
        // getOrd() returns ord, so this is the same test as ord != null.
        if (getOrd() != null) {
            sb.append(" ord=");
            sb.append("\"" + ord + "\"");
            changed = "" + new Date().getTime();
        }
        if (resUrl != null) {
            sb.append(" resurl= \"" + CommandUtils.escapeAmpersand(resUrl) + "\"");
            changed = "" + new Date().getTime();
        }
        if (resId != null) {
            sb.append(" resid= \"" + resId + "\"");
            changed = "" + new Date().getTime();
        }
        if (!changed.equals("0")) {
            sb.append(" changed=");
            sb.append("\"" + changed + "\"");
        }
        sb.append(" />");
        return sb.toString();
    }


    // Names the managers and screens use, on the fields parseXml fills.
    public String getId() {
        return id;
    }

    public String getEpid() {
        return oid2;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    /** The type code the linkage screens pick and send is the instruction's object id. */
    public String getTypeCode() {
        return getOid();
    }

    public void setTypeCode(String oid) {
        setOid(oid);
    }

    public String getNickname() {
        return nick;
    }

    public void setNickname(String nick) {
        this.nick = nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getIconPath() {
        return resUrl;
    }

    public void setIconPath(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setIconName(String resId) {
        this.resId = resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setOrder(String ord) {
        this.ord = ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public String getControlType() {
        return dtype;
    }

    public String getAlias() {
        return nick;
    }

    // The command an instruction sends is its oid; range instructions carry "min~max" as value.
    public String getCmd() {
        return getOid();
    }

    public String getValueKey() {
        return getOid();
    }

    public String getAttrId() {
        return getOid();
    }

    public String getRange() {
        return getValue();
    }

    public String getValRange() {
        return getValue();
    }
}
