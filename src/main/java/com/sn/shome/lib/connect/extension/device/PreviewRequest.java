/*
 * Requests a preview for a channel and stream type, using element "x" and namespace "nq:preview",
 * unlike the "e" element of every other extension here. The getters return the stored strings
 * unchanged.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class PreviewRequest implements PacketExtension {
	private String channel;
	private String streamType;
	
	@Override
	public String getElementName() {
		return "x";
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public String getNamespace() {
		return "nq:preview";
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	@Override
	public String toXML() {
		return null;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public String getStreamType() {
		return streamType;
	}
}
