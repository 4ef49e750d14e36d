/*
 * Collects a device's identity and connection details, namely name, model, serial, address, port,
 * user and password, as unchecked strings in a packet extension with element "e" and namespace
 * "ne:m-s".
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class DeviceSettings implements PacketExtension {
	private String name;
	private String model;
	private String serial;
	private String address;
	/**
	 * Port is held as text, so a value like "8080" is not checked for digits or range.
	 */
	private String port;
	private String user;
	private String password;

	@Override
	public String getElementName() {
		return "e";
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getNamespace() {
		return "ne:m-s";
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

}
