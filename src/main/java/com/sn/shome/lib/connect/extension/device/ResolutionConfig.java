/*
 * Describes a channel's video resolution in a packet extension with element "e" and namespace
 * "ne:m-p"; the device id, channel and name are stored as plain strings.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

import com.sn.shome.lib.device.info.CameraSettings;

public class ResolutionConfig implements PacketExtension {
	String deviceId = null;
	String channel = null; //设备索引
	String name = null; //设备名称
	/**
	 * Defaults to D1 until setResolution runs.
	 */
	CameraSettings.VideoQuality resolution = CameraSettings.VideoQuality.D1; //分辨率

	@Override
	public String getElementName() {
		return "e";
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getNamespace() {
		return "ne:m-p";
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setResolution(String value) {
		// Null gives Unknown. "0" gives CIF, while "1" and every other number give D1, so "5" also
		// gives D1. Non-numeric text such as "abc" is caught and printed, and the old value is
		// kept.
		if (value == null) {
			this.resolution = CameraSettings.VideoQuality.Unknown;
		} else {
			try {
				switch (Integer.valueOf(value)) {
				case 0:
					this.resolution = CameraSettings.VideoQuality.CIF;
					break;
				case 1:
					this.resolution = CameraSettings.VideoQuality.D1;
					break;
				default:
					this.resolution = CameraSettings.VideoQuality.D1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
