/*
 * Describes one IO point, with name, alias, description, direction, index and level, in a packet
 * extension with element "e" and namespace "ne:m-p".
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public class IoConfig implements PacketExtension {
	String name = null; //IO名称
	String alias = null; //别名
	String description = null; //IO描述
	IoDirection direction = null;
	/**
	 * -1 marks index and level as not yet set; only setIndex and setLevel change them.
	 */
	int index = -1; //IO索引
	int level = -1; //IO电平
	
	public static enum IoDirection {
		Input, Output, Both;
	}
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setDirection(IoDirection direction) {
		this.direction = direction;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getNamespace() {
		return "ne:m-p";
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toXML() {
		return null;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Parses with Integer.valueOf, so "7" gives 7. Null or "x" throws, is printed, and keeps the
	 * previous value, which starts at -1.
	 */
	public void setIndex(String value) {
		try {
			this.index = Integer.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the same way as setIndex, so a bad level string leaves level at -1 or at its last
	 * good value.
	 */
	public void setLevel(String value) {
		try {
			this.level = Integer.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
