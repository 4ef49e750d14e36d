/*
 * Stand-in for the native LDAP phone-book client (liboldap, SWIG module class org.oldap.oapi).
 * It only keeps the settings it is given; no directory is queried.
 */
package org.oldap;

import java.util.HashMap;
import java.util.Map;

public class oapi {
	private static final Map<String, Object> sSettings = new HashMap<String, Object>();

	private static synchronized void set(String name, Object value) {
		sSettings.put(name, value);
	}

	public static void oldap_set_base(String v) {
		set("base", v);
	}

	public static void oldap_set_bind_dn(String v) {
		set("bind_dn", v);
	}

	public static void oldap_set_contact_filters(String v) {
		set("contact_filters", v);
	}

	public static void oldap_set_host(String v) {
		set("host", v);
	}

	public static void oldap_set_incall_filter(String v) {
		set("incall_filter", v);
	}

	public static void oldap_set_name_entries(String v) {
		set("name_entries", v);
	}

	public static void oldap_set_outcall_filter(String v) {
		set("outcall_filter", v);
	}

	public static void oldap_set_passwd(String v) {
		set("passwd", v);
	}

	public static void oldap_set_phone_entries(String v) {
		set("phone_entries", v);
	}

	public static void oldap_set_port(int v) {
		set("port", v);
	}

	public static void oldap_set_time_limit(int v) {
		set("time_limit", v);
	}
}
