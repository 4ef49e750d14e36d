/*
 * Stand-in for the vsip native stack's account parameters (SWIG struct acc_param of libvsip).
 */
package org.vsip.vsua;

/**
 * Values sit in plain Java fields with no native pointer or delete method, unlike a SWIG proxy
 * class, whose accessors read and write the native struct through JNI.
 */
public class acc_param {
	private int transport_type;
	private String id;
	private String username;
	private String registrar;
	private String password;
	private int expires;
	private String proxy;
	private String bakproxy;
	private int user_phone;
	private int ka_interval;
	private String force_callid;
	private int ka_method;
	private int contact_use_src_port;
	private int xtblf_sub_enabled;
	private int xtblf_expires;

	public void setTransport_type(int value) {
		transport_type = value;
	}

	public int getTransport_type() {
		return transport_type;
	}

	public void setId(String value) {
		id = value;
	}

	public String getId() {
		return id;
	}

	public void setUsername(String value) {
		username = value;
	}

	public String getUsername() {
		return username;
	}

	public void setRegistrar(String value) {
		registrar = value;
	}

	public String getRegistrar() {
		return registrar;
	}

	public void setPassword(String value) {
		password = value;
	}

	public String getPassword() {
		return password;
	}

	public void setExpires(int value) {
		expires = value;
	}

	public int getExpires() {
		return expires;
	}

	public void setProxy(String value) {
		proxy = value;
	}

	public String getProxy() {
		return proxy;
	}

	public void setBakproxy(String value) {
		bakproxy = value;
	}

	public String getBakproxy() {
		return bakproxy;
	}

	public void setUser_phone(int value) {
		user_phone = value;
	}

	public int getUser_phone() {
		return user_phone;
	}

	public void setKa_interval(int value) {
		ka_interval = value;
	}

	public int getKa_interval() {
		return ka_interval;
	}

	public void setForce_callid(String value) {
		force_callid = value;
	}

	public String getForce_callid() {
		return force_callid;
	}

	public void setKa_method(int value) {
		ka_method = value;
	}

	public int getKa_method() {
		return ka_method;
	}

	public void setContact_use_src_port(int value) {
		contact_use_src_port = value;
	}

	public int getContact_use_src_port() {
		return contact_use_src_port;
	}

	public void setXtblf_sub_enabled(int value) {
		xtblf_sub_enabled = value;
	}

	public int getXtblf_sub_enabled() {
		return xtblf_sub_enabled;
	}

	public void setXtblf_expires(int value) {
		xtblf_expires = value;
	}

	public int getXtblf_expires() {
		return xtblf_expires;
	}
}
