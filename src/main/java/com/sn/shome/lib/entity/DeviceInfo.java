/*
 * Mutable record of one discovered device, filled field by field by its producers and read as
 * public fields.
 */
package com.sn.shome.lib.entity;

import java.util.List;

/**
 * A device found on the local network: by NSDP search (DeviceManager.toDeviceRecord) or by the
 * gateway's HTTP discovery (GatewayManager.parseDevice). DeviceManager compares list entries by
 * toString(), so every field is in it.
 */
public class DeviceInfo {
	public String did;
	public String nid;
	public String name;
	public int type;
	public String deviceType;
	public String model;
	/** the search reply's LOCATION, the base URL the HTTP tasks are sent to */
	public String location;
	public String address;
	public String url;
	public String hardwareVersion;
	public String softwareVersion;
	public String version;
	public String ownerId;
	public String hostMac;
	public String extra;
	public int enabled;
	public int owned;
	/** 0 found, 1 sensor list only, 2 owned (Admin), 3 shared (User), 4 BeUser */
	public int state;
	/**
	 * A raw list with no element type; toString leaves it out, so two entries that differ only in
	 * their sensors print the same and so compare the same.
	 */
	public List sensorList;

	/**
	 * Builds one string from every field except sensorList, in declaration order; a null String
	 * field shows as "null".
	 */
	@Override
	public String toString() {
		return "DeviceInfo [did=" + did + ", nid=" + nid + ", name=" + name + ", type=" + type
				+ ", deviceType=" + deviceType + ", model=" + model + ", location=" + location
				+ ", address=" + address + ", url=" + url + ", hardwareVersion=" + hardwareVersion
				+ ", softwareVersion=" + softwareVersion + ", version=" + version + ", ownerId="
				+ ownerId + ", hostMac=" + hostMac + ", extra=" + extra + ", enabled=" + enabled
				+ ", owned=" + owned + ", state=" + state + "]";
	}
}
