/*
 * Carries a status and a message, both fixed at construction, in a packet extension with element
 * "e" and namespace "ne:m-p"; there are no setters.
 */
package com.sn.shome.lib.connect.extension.system;

import org.jivesoftware.smack.packet.PacketExtension;

public class PairResponse implements PacketExtension {
	String status = null;
	String message = null;
	
	public PairResponse(String status, String message) {
		this.status = status;
		this.message = message;
	}
	
	@Override
	public String getElementName() {
		return "e";
	}

	@Override
	public String getNamespace() {
		return "ne:m-p";
	}

	@Override
	public String toXML() {
		return null;
	}

}
