/*
 * Stores motion-detection settings, namely region, threshold and area, as unparsed strings in a
 * packet extension with element "e" and namespace "ne:m-p".
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class MotionConfig implements PacketExtension {
	String region = null; // 检测区域
	/**
	 * Threshold is text, so no range check happens here.
	 */
	String threshold = null; // 灵敏度
	String area = null; // 移动侦测

	@Override
	public String getElementName() {
		return "e";
	}

	public void setArea(String area) {
		this.area = area;
	}

	@Override
	public String getNamespace() {
		return "ne:m-p";
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setRegion(String region) {
		this.region = region;
	}

}
