/*
 * Holds a channel's stream parameters, namely stream type, codec, bitrate and frame rate, as
 * strings in a packet extension with element "e" and namespace "ne:m-rs". Each field has its own
 * getter and setter.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class StreamSettings implements PacketExtension {
	private String channel = null; // 通道号
	private String stream = null; // 码流类型
	private String codec = null; // 编码格式
	/**
	 * Bitrate and frame rate stay as text; their getters return null until set and never parse the
	 * value or check its units.
	 */
	private String bitrate = null; // 比特率
	private String frameRate = null; // 帧率

	@Override
	public String getElementName() {
		return "e";
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	@Override
	public String getNamespace() {
		return "ne:m-rs";
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	@Override
	public String toXML() {
		return null;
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

	public void setFrameRate(String frameRate) {
		this.frameRate = frameRate;
	}

	public String getCodec() {
		return codec;
	}

	public String getBitrate() {
		return bitrate;
	}

	public String getFrameRate() {
		return frameRate;
	}

}
