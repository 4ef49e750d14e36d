/*
 * Names the keys used for intent extras and bundle arguments across the app. Each constant's
 * getKeyName returns the string actually stored.
 */
package com.sn.shome.app.util;

public enum IntentKey {
	nid("intent_nid"),
	did("intent_did"),
	areaId("intent_areaId"),
	title("intent_title"),
	type("intent_type"),
	epid("intent_epid"),
	dtype("intent_dtype"),
	oid("intent_oid"),
	clz("intent_class"),
	record("intent_record"),
	id("intent_id"),
	value("intent_value"),
	name("intent_name"),
	subDid("intent_subdid"),
	classRecord("intent_classRecord"),
	color("intent_color"),
	linkageType("intent_linkage_type"),
	supprot("intent_support"),
	delay("intent_delay"),
	state("intent_state"),
	airType("intent_air_type");
	
	/**
	 * Set once by the constructor.
	 */
	private String keyName;
	
	IntentKey(String name) {
		this.keyName = name;
	}

	public String getKeyName() {
		return keyName;
	}
}
