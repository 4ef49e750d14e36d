/*
 * Stores device fields as smack packet extensions named "e". The outer type and two inner
 * subclasses only keep values through setters, and the subclasses differ only in the namespace
 * they report. Every one of them returns null from toXML, so none writes XML itself.
 */
package com.sn.shome.lib.g.a.iq;

import org.jivesoftware.smack.packet.PacketExtension;

public class DeviceInfo implements PacketExtension {
	private String actor = null;

	private String stamp = null;

	private String text = null;

	private String lid = null;

	private String lName = null;
	
	public void setActor(String actor) {
		this.actor = actor;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public void setLName(String lName) {
		this.lName = lName;
	}

	@Override
	public String getElementName() {
		return "e";
	}

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String toXML() {
		return null;
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing DeviceInfo (outer.new
	 * PropertyItem()). It adds name and value to the inherited fields.
	 */
	public class PropertyItem extends DeviceInfo {
		String name = null;
		String value = null;

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
		@Override
		public String getNamespace() {
			return "ne:m-p";
		}
	}
	
	public class OperationItem extends DeviceInfo {
		private String value = null;

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String getNamespace() {
			return "ne:m-op";
		}
	}
}
