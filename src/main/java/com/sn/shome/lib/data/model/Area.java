/*
 * Holds an "area" element, its zones and a security status. parseXml builds a Zone for each "zone"
 * child, stamps each with the area's id and name, and sorts them by numeric id with
 * ZoneIdComparator; toXml writes id, name and zones back.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.c.j;

/**
 * 表示一个区域的状态
 */
public class Area implements Serializable {

	private String id;
	private String name;
	private ArrayList zones;
	/**
	 * parseXml never sets this; it stays null until setStatus is called.
	 */
	private SecurityStatus status = null;
	private String nick;
	private String path;

	public static enum SecurityStatus {
		defence(1), defenceCancel(2), defenceFail(3), defenceCancelFail(4), alarm(5), defenceIng(6), defenceCancelIng(
				7);

		private int code;
		private SecurityStatus(int code){
			this.code = code;
		}
		/**
		 * Maps codes 1 to 7 to their constants, e.g. fromCode(5) is alarm; any other code, such as
		 * 0, gives null.
		 */
		public static SecurityStatus fromCode(int code){
			return code == defence.getCode() ? defence : code == defenceCancel.getCode() ? defenceCancel
							: code == defenceFail.getCode() ? defenceFail : code == defenceCancelFail.getCode() ? defenceCancelFail
									: code == alarm.getCode() ? alarm : code == defenceIng.getCode() ? defenceIng 
											: code == defenceCancelIng.getCode() ? defenceCancelIng : null;
		}
		public int getCode() {
			return code;
		}
	}

	public SecurityStatus getStatus() {
		return status;
	}

	public void setStatus(SecurityStatus status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setZones(ArrayList zones) {
		this.zones = zones;
	}

	public void parseXml(j item) {
		if (item != null && "area".equals(item.n())) {
			setId(item.e("id"));
			setName(item.e("name"));
			setNick(item.e("nick"));
			setPath(item.e("path"));

			ArrayList zones = new ArrayList();
			Iterator it = item.i();
			while (it.hasNext()) {
				j zoneItem = (j) it.next();
				if ("zone".equals(zoneItem.n())) {
					Zone zone = new Zone();
					zone.parseXml(zoneItem);
					// getId and getName return the values set at the top of this method, so those
					// setters must run before this loop.
					zone.setDescription(getId());
					zone.setAddress(getName());
					zones.add(zone);
				}
			}

			// 区域排序
			try {
				// If sorting throws, the trace is printed and the zones stay in document order.
				Collections.sort(zones, new ZoneIdComparator(this));
			} catch (Exception e) {
				e.printStackTrace();
			}

			setZones(zones);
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

	public void setPath(String path) {
		this.path = path;
	}

	public ArrayList getZones() {
		return zones;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<area id=\"" + id + "\" name=\"" + name + "\">");
		if (zones != null && zones.size() > 0) {
			for (Zone zone : (ArrayList<Zone>) zones) {
				sb.append(zone.toXml());
			}
		}
		sb.append("</area>");

		return sb.toString();
	}

	public String getNick() {
		return nick;
	}

    // Names the managers and screens use.
    public String getNickname() {
        // Returns the same field as getNick.
        return nick;
    }

}
