/*
 * Abstract base pairing an oid with a value; it declares nothing abstract, and being Serializable
 * lets subclasses carry both fields when serialized.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;

/**
 * An object id and its value.
 */
public abstract class ValueItem implements Serializable {
	private String oid;
	
	private String value;

	
	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setValue(String value) {
		this.value = value;
	}


	public String getOid() {
		return oid;
	}

	
	public String getValue() {
		return value;
	}
}
