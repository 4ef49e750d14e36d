/*
 * Base for announcements whose title and body are fixed at construction. The two subclasses share
 * element "e" and differ only in namespace: "ne:m-p" for the plain form and "ne:m-op" for the
 * other.
 */
package com.sn.shome.lib.connect.extension.system;

import org.jivesoftware.smack.packet.PacketExtension;

public abstract class Announcement implements PacketExtension {
	/**
	 * No setters exist, so title and body are set only through the constructor.
	 */
	private String title;
	private String body;
	
	public Announcement(String title, String body) {
		this.title = title;
		this.body = body;
	}
	
	@Override
	public String toXML() {
		return null;
	}
	
	public static class AnnouncementPlain extends Announcement {

		public AnnouncementPlain(String title, String body) {
			super(title, body);
		}

		@Override
		public String getElementName() {
			return "e";
		}

		@Override
		public String getNamespace() {
			return "ne:m-p";
		}
	}
	
	public static class AnnouncementOp extends Announcement {

		public AnnouncementOp(String title, String body) {
			super(title, body);
		}

		@Override
		public String getElementName() {
			return "e";
		}

		@Override
		public String getNamespace() {
			return "ne:m-op";
		}
	}
}
