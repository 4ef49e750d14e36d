package com.sn.shome.lib.data.model;

import java.io.Serializable;

public class Instruction extends ValueItem implements Serializable {

	private String epid;

	private String delay;

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	/**
	 * Ignored unless the node is named "i". oid is kept through setOid and val through
	 * setValue.
	 */
	public void loadFromXml(org.c.j i) {
		if (i != null && "i".equals(i.n())) {
			
			setEpid(i.e("epid"));
			
			setDelay(i.e("delay"));

			setOid(i.e("oid"));

			setValue(i.e("val"));
		}
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	/**
	 * Writes the attribute names loadFromXml reads; oid comes from getOid and val from getValue.
	 */
	public String toXml() {
		String epid = "\"" + this.epid + "\"";
		String oid = "\"" + this.getOid() + "\"";
		String val = "\"" +this.getValue() + "\"";
		String delay = "\"" + this.delay + "\"";
		return	"<i epid=" + epid + " oid=" + oid  + " val=" + val +" delay=" + delay + " />";
	}
}
