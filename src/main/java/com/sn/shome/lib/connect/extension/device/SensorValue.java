/*
 * Wraps a single integer sensor reading, 0 until set, in a packet extension with element "e" and
 * namespace "ne:m-s".
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class SensorValue implements PacketExtension {
	private int value;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String getNamespace() {
		return "ne:m-s";
	}

	@Override
	public String toXML() {
		return null;
	}

}
