/*
 * Holds an "area" element with its Element items and the set of etypes of its visible elements.
 * parseXml reads the attributes, skips "FE" elements and tags each kept element's remark with the
 * area id; toXml writes the area back, adding a "changed" timestamp when any optional attribute is
 * present. Several alias getters return the same fields.
 */
package com.sn.shome.lib.data.model;

import com.sn.shome.lib.service.connection.CommandUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.c.j;

public class AreaDetail implements Serializable, NamedItem {

    private String id;
    private String type;
    private String atype;
    private String name;
    private ArrayList items;
    private String nick;
    private String resUrl;
    /**
     * resId and ord default to null so toXml leaves them out until set.
     */
    private String resId = null;
    private String ord = null;



    /**
     * Never cleared, so calling parseXml again adds to the etypes already collected.
     */
    private HashSet deviceIds = new HashSet();

    public HashSet getDeviceIds() {
        return deviceIds;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void parseXml(j item) {
    	if (item != null && "area".equals(item.n())) {
    		setId(item.e("id"));
    		setName(item.e("name"));
    		setNick(item.e("nick"));
    		// An absent or empty respath or resurl leaves resUrl as it was; when both are
    		// non-empty, resurl wins because it is applied second.
    		if(item.e("respath")!=null&&item.e("respath").length()>0){
    			setResUrl(item.e("respath"));
    		}
            if (item.e("resurl") != null && item.e("resurl").length() > 0) {
                setResUrl(item.e("resurl"));
            }
    		setAtype(item.e("atype"));
    		// An absent or empty resid keeps the previous value.
    		if(item.e("resid")!=null&&item.e("resid").length()>0){
    			setResId(item.e("resid"));
    		}
    		// Unlike resid, ord is set even when the attribute is missing.
    		setOrd(item.e("ord"));
    		// The list is installed before the loop and filled in place, so each call replaces the
    		// previous items.
    		ArrayList items = new ArrayList();
    		setItems(items);
    		Iterator it = item.i();
    		while (it.hasNext()) {
    			j elemItem = (j) it.next();
    			if ("elem".equals(elemItem.n())) {
    				Element element = new Element();
    				element.loadFromXml(elemItem);
    				// Elements with etype "FE" go into neither items nor deviceIds.
    				if (element.getEtype() != null && element.getEtype().equals("FE")) {
    					continue;
    				}
    				// Uses the id set at the top of this method.
    				element.setRemark(id);
    				items.add(element);
    				// Hidden elements still appear in items but their etype is not added to
    				// deviceIds.
    				if (element.getEtype() != null && !element.isHidden())
    					deviceIds.add(element.getEtype());
    			}
    		}
    	}
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param resId the resId to set
     */
    public void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * @return the resId
     */
    public String getResId() {
        return resId;
    }

    /**
     * @param ord the ord to set
     */
    public void setOrd(String ord) {
        this.ord = ord;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the ord
     */
    public String getOrd() {
        return ord;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public String getAtype() {
        return atype;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @param resUrl the resUrl to set
     */
    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<area id=\"" + id + "\" atype=\"" + atype + "\" name=\"" + name + "\"");
        // Stays "0" when nick, resId, resUrl and ord are all null, and then no changed attribute
        // is written; otherwise it holds the current time in milliseconds.
        String changed = "0";
        if (nick != null) {
            sb.append(" nick= \"" + nick + "\"");
            changed = "" + new Date().getTime();
        }
        if (resId != null) {
            sb.append(" resid= \"" + resId + "\"");
            changed = "" + new Date().getTime();
        }
        if (resUrl != null) {
            // Only resUrl goes through CommandUtils.escapeAmpersand; the other values are written
            // as stored.
            sb.append(" resurl= \"" + CommandUtils.escapeAmpersand(resUrl) + "\"");
            changed = "" + new Date().getTime();
        }
        if (ord != null) {
            sb.append(" ord= \"" + ord + "\"");
            changed = "" + new Date().getTime();
        }

        if (!changed.equals("0")) {
            sb.append(" changed= \"" + changed + "\"");
        }

        sb.append(" >");

        if (items != null && items.size() > 0) {
            for (Element item : (ArrayList<Element>) items) {
                // Each element's XML is followed by a newline.
                sb.append(item.toXml()).append("\n");
            }
        }
        sb.append("</area>");
        return sb.toString();
    }

    /**
     * @return the nick
     */
    public String getNick() {
        return nick;
    }


    // Names the managers and screens use.
    public ArrayList getElems() {
        return items;
    }

    public ArrayList getElements() {
        return items;
    }

    /**
     * Returns the same set as getDeviceIds.
     */
    public HashSet getEtypes() {
        return deviceIds;
    }

    public String getAreaId() {
        return id;
    }

    public String getAlias() {
        return nick;
    }

    public String getIndex() {
        return ord;
    }
}
