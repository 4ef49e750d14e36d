/*
 * Wraps one position string in a packet extension with element "e" and namespace "ne:devmove"; the
 * setter stores it as given.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class DeviceMove implements PacketExtension {
	private String position;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setPosition(String position) {
		this.position = position;
	}

	@Override
	public String getNamespace() {
		return "ne:devmove";
	}

	@Override
	public String toXML() {
		return null;
	}

}
