/*
 * Reports a channel's stream, codec and bitrate as strings in a packet extension with element "e"
 * and namespace "ne:m-rs". It carries the same fields as StreamSettings except frame rate.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class StreamStatus implements PacketExtension {
	String channel = null; // 通道号
	String stream = null; // 码流类型
	String codec = null; // 编码格式
	/**
	 * These fields are package-private, so classes in this package can read them without the
	 * getters.
	 */
	String bitrate = null; // 比特率

	@Override
	public String getElementName() {
		return "e";
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public String getNamespace() {
		return "ne:m-rs";
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public String getChannel() {
		return channel;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public String getStream() {
		return stream;
	}

	public String getCodec() {
		return codec;
	}

	public String getBitrate() {
		return bitrate;
	}

}
