/*
 * Describes a version notice with version, title, message, level and extra text, using element "e"
 * and namespace "ne:m-s". toXML builds the XML by joining strings.
 */
package com.sn.shome.lib.connect.extension.system;

import org.jivesoftware.smack.packet.PacketExtension;

public class VersionNotice implements PacketExtension {
	private String version;
	private String title;
	private String message;
	private int level;
	private String extra;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getNamespace() {
		return "ne:m-s";
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toXML() {
		StringBuilder strBuilder = new StringBuilder();
		// Opens with the element name and an xmlns attribute, then adds one child for each
		// non-null field in the order version, title, message; level and extra never appear.
		// Example: version "1.2" and message "ok" give <e
		// xmlns="ne:m-s"><version>1.2</version><message>ok</message></e>.
		strBuilder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
		
		if (version != null) {
			strBuilder.append("<version>").append(version).append("</version>");
		}
		
		if (title != null) {
			strBuilder.append("<title>").append(title).append("</title>");
		}

		if (message != null) {
			strBuilder.append("<message>").append(message).append("</message>");
		}

		strBuilder.append("</").append(getElementName()).append(">");
		return strBuilder.toString();
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
