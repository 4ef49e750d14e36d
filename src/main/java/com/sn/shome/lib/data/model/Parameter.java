package com.sn.shome.lib.data.model;

import java.io.Serializable;

/**
 * setRemark stores into oid, which toInfrared returns; toSmog returns value.
 */
public abstract class Parameter implements Serializable {
	private String oid;
	
	private String value;

	
	public void setRemark(String remark) {
		this.oid = remark;
	}

	public void setValue(String value) {
		this.value = value;
	}

	
	public String toInfrared() {
		return oid;
	}
	
	public String toSmog() {
		return value;
	}
}
