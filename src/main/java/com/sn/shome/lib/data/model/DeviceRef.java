/*
 * Holds an "i" element's epid, gid and cmd attributes; parseXml reads them and toXml writes the
 * same three back.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;

import org.c.j;

public class DeviceRef implements Serializable {

	private String epid;
	private String gid;
	private String cmd;

	public DeviceRef() {

	}

	/**
	 * id, name and extra are stored as epid, gid and cmd in that order.
	 */
	public DeviceRef(String id, String name, String extra) {

		this.epid = id;
		this.gid = name;
		this.cmd = extra;

	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public void parseXml(j item) {
		if (item != null && "i".equals(item.n())) {

			setEpid(item.e("epid"));
			setCmd(item.e("cmd"));
			setGid(item.e("gid"));
		}
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String toXml() {
		// A null field is written as the text "null".
		String xml = "<i epid=\"" + this.getEpid() + "\" gid=\"" + this.getGid() + "\" cmd=\"" + this.getCmd() + "\" />";
		return "" + xml;
	}


	// Names SmartHomeManager uses: a condition is kept under its epid.
	public String getId() {
		// Returns epid, the key the condition is kept under.
		return epid;
	}

	public void parse(j item) {
		parseXml(item);
	}
}
