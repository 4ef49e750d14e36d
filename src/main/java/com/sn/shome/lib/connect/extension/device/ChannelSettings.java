/*
 * Carries a channel's name, stream and quality as plain strings in a packet extension with element
 * "e" and namespace "ne:m-op"; the setters store values unchecked.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChannelSettings implements PacketExtension {
	private String name;
	private String stream;
	private String quality;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getNamespace() {
		return "ne:m-op";
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

}
