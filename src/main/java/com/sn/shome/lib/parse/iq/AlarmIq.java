/*
 * Holds the attributes of an alarm element and its ipc child. AlarmProvider fills epid, lid and
 * msg from the alarm tag itself and sn, did and action from the ipc child through the setters, and
 * callers read them back through the getters.
 */
package com.sn.shome.lib.parse.iq;

import org.jivesoftware.smack.c.g;

public class AlarmIq implements g {
	private String epid;
	private String lid;
	private String msg;
	private String sn;
	private String did;
	private String action;

	/**
	 * a() and c() return fixed values, "e" and null, in every class of this package shown here;
	 * only b() differs from class to class.
	 */
	@Override
	public String a() {
		return "e";
	}

	@Override
	public String b() {
		return "ne:m-s";
	}

	@Override
	public String c() {
		return null;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public void setMsg(String message) {
		this.msg = message;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getEpid() {
		return epid;
	}

	public String getLid() {
		return lid;
	}

	public String getMsg() {
		return msg;
	}

	public String getSn() {
		return sn;
	}

	public String getDid() {
		return did;
	}

	public String getAction() {
		return action;
	}

}
