/*
 * Fixed string keys for passing values between app components in intents; each constant carries
 * its key string, read through getValue.
 */
package com.sn.shome.lib.entity;

/**
 * 客户端内部传递意图消息的键值对封装。
 */
public class IntentKeys {
	
	public enum IntentKey {
		nid("intent_nid"),
		did("intent_did"),
		subDid("intent_subDid"),
		name("intent_name"),
		conversationId("intent_conversationId"),
		localType("intent_localType"),
		type("intent_type"),
		version("intent_version"),
		mode("intent_mode"),
		nick("intent_nick"),
		state("intent_state"),
		classRecord("intent_class"),
		pid("intent_pid"),
		mac("intent_mac"),
		ip("intent_ip"),
		subNid("intent_subNid"),
		password("intent_password"),
		jsonStr("intent_jsonStr"),
		linkageType("intent_linkage_type"),
		data("intent_data"),
		title("intent_title"),
		hasNew("intent_hasNew"),
		newVersion("intent_newVersion"),
		desc("intent_desc"),
		ssid("intent_ssid"),
		/**
		 * This key lacks the "intent_" prefix the others carry; it is exactly "qr_path".
		 */
		qrPath("qr_path"),
		latitude("intent_latitude"),
		/**
		 * Both the constant and its key keep the spelling "longtitude"; callers must use this
		 * exact string.
		 */
		longtitude("intent_longtitude"),
		address("intent_address"),
		orientation("intent_orientation");
		
		private String value;		
		private IntentKey(String string) {
			value = string;
		}
		public String getValue() {
			return value;
		}
	}
}
