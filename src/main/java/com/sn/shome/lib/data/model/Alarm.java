/*
 * Holds an "alarm" element from the XML tree with its areas. parseXml reads the alarm attributes
 * and builds an Area for each "area" child; getZones flattens the zones of all areas, and toXml
 * writes the alarm and its areas back.
 */
package com.sn.shome.lib.data.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.c.j;

public class Alarm {

	private String id;
	private String type;
	private String epid;
	private String name;
	private ArrayList areas;
	private String nick;
	private String path;

	/**
	 * Returns a new list on each call, empty when areas is null, but the Zone objects in it are
	 * the ones held by the areas and are changed in place.
	 */
	public List getZones() {
		List zones = new ArrayList();
		if (areas != null) {
			for (Area a : (ArrayList<Area>) areas) {
				List items = a.getZones();
				if (items != null && items.size() != 0) {
					for (Zone z : (List<Zone>) items) {
						// Each zone's group, code, location and type are overwritten with this
						// alarm's id, name, type and epid.
						z.setGroup(id);
						z.setCode(name);
						z.setLocation(type);
						z.setType(epid);
						zones.add(z);
					}
				}
			}
		}
		return zones;
	}

	public void setAreas(ArrayList areas) {
		this.areas = areas;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void parseXml(j item) {
		// Any other element name leaves every field as it was.
		if (item != null && "alarm".equals(item.n())) {
			setId(item.e("id"));
			setName(item.e("name"));
			setEpid(item.e("epid"));
			setNick(item.e("nick"));
			setPath(item.e("path"));
			setType(item.e("type"));

			ArrayList areas = new ArrayList();
			Iterator it = item.i();
			while (it.hasNext()) {
				j areaItem = (j) it.next();
				if ("area".equals(areaItem.n())) {
					Area area = new Area();
					area.parseXml(areaItem);
					areas.add(area);
				}
			}
			setAreas(areas);
		}
	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public ArrayList getAreas() {
		return areas;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		// Only id, type, epid and name are written; nick and path are read by parseXml but not
		// written here.
		sb.append("<alarm id=\"" + id + "\" type=\"" + type + "\" epid=\"" + epid + "\" name=\"" + name + "\">");
		if (areas != null && areas.size() > 0) {
			for (Area area : (ArrayList<Area>) areas) {
				sb.append(area.toXml());
			}
		}
		sb.append("</alarm>");
		return sb.toString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}


    // Names the managers and screens use.
    public void parse(j item) {
        parseXml(item);
    }

    public String getType() {
        return type;
    }

}
