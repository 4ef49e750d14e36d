/*
 * Holds what PrivateDataProvider reads from a _pivatedata_conf element: unid, dnid and resid from
 * the element itself, and obj and time from its i children.
 */
package com.sn.shome.lib.parse.iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.g;

public class PrivateDataIq implements g {

	private String unid;
	private String dnid;
	private String resid;
	private String obj;
	private String time;
	List items =new ArrayList();
	
	@Override
	public String a() {
		return "e";
	}

	@Override
	public String b() {
		return "_pivatedata_conf";
	}

	@Override
	public String c() {
		return null;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public void setDnid(String dnid) {
		this.dnid = dnid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	/**
	 * obj and time each hold one value, so when there are several i children only the last child's
	 * values remain.
	 */
	public void setObj(String obj) {
		this.obj = obj;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
