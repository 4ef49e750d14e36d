/*
 * Parses a floor node into its id, names, picture URL and a list of AreaDetail areas, and writes
 * it back with toXml. Each area is given the floor id through setType before it parses. toXml
 * writes the areas in list order inside the floor tag.
 */
package com.sn.shome.lib.data.model;

import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.jivesoftware.smack.g.o;

/**
 * 楼层对象
 */
public class Floor {
	private String id;

	private String name;
	
	private String nick;

	private ArrayList items;
	
	/**
	 * -1 means no resid, and toXml writes resid only for other values.
	 */
	private int resId = -1;
	
	private String resUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	

	public void setItems(ArrayList items) {
		this.items = items;
	}

	/**
	 * Ignores null nodes and any whose n() is not "floor". items is set to the new list before the
	 * loop fills it, so items and getAreas see the same list. Only children whose n() is "area"
	 * become areas.
	 */
	public void loadFromXml(org.c.j floor) {
		if (null != floor && "floor".equals(floor.n())) {
			setId(floor.e("id"));
			setName(floor.e("name"));
			setNick(floor.e("nick"));
			if (floor.e("respath") != null && floor.e("respath").length() > 0) {
				setResUrl(floor.e("respath"));
			}
			// resurl is applied after respath, so it wins when both are non-empty.
			if (floor.e("resurl") != null && floor.e("resurl").length() > 0) {
				setResUrl(floor.e("resurl"));
			}
				

			ArrayList areas = new ArrayList();

			setItems(areas);

			Iterator iterator = floor.i();
			while (iterator.hasNext()) {
				org.c.j area = (org.c.j) iterator.next();
				if ("area".equals(area.n())) {
					AreaDetail iArea = new AreaDetail();
					// The area's type is the floor id, set before parseXml; setId above must run
					// first for this to be non-null.
					iArea.setType(id);
					iArea.parseXml(area);
					areas.add(iArea);
				}
			}
		}
	}

	public ArrayList getItems() {
		return items;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * A null argument is ignored, so the prior URL stays.
	 */
	public void setResUrl(String resUrl) {
		
		if (resUrl != null) {
			this.resUrl = resUrl;
		}
	}
	

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * changed gets the current time in milliseconds when nick, resUrl or a resId other than -1 is
	 * present; with none of them it is left out. name and nick pass through o.escapeForXML and
	 * resUrl through CommandUtils.escapeAmpersand, while id is written as is. Each area's XML is
	 * followed by a newline.
	 */
	public String toXml() {
		StringBuilder buf = new StringBuilder();
		buf.append("<floor id=\"" + id + "\"" + " name=\"" + o.escapeForXML(name) + "\"");
		
		String chgTime = "0";
		if (nick != null) {
			buf.append(" nick= \"" + o.escapeForXML(nick) + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if (resUrl != null) {
			buf.append(" resurl= \"" + CommandUtils.escapeAmpersand(resUrl) + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if (resId != -1) {
			buf.append(" resid= \"" + resId  + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if(!"0".equals(chgTime)) {
			buf.append(" changed= \"" + chgTime + "\"");
		}

		buf.append(">");

		if (items != null && items.size() > 0) {
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				AreaDetail iArea = (AreaDetail) iterator.next();
				String areaxml = iArea.toXml();
				buf.append(areaxml).append("\n");
			}
		}

		buf.append("</floor>");

		return buf.toString();
	}
	
	 

    // Names the managers and screens use.
    public void parse(org.c.j floor) {
        loadFromXml(floor);
    }

    public ArrayList getAreas() {
        return items;
    }

    public void setAreas(ArrayList areas) {
        setItems(areas);
    }

}
