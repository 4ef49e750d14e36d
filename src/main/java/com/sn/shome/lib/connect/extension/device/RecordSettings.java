/*
 * Holds recording settings, namely start and end time, mode, duration and quality, as strings in a
 * packet extension with element "e" and namespace "ne:m-op".
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class RecordSettings implements PacketExtension {
	/**
	 * Times and duration are kept as text, and no order between start and end is enforced.
	 */
	private String startTime = null;
	private String endTime = null;
	private String mode = null;
	private String duration = null;
	private String quality = null;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	@Override
	public String getNamespace() {
		return "ne:m-op";
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

}
