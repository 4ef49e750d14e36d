/*
 * Carries an account and a secret, both fixed at construction, in a packet extension with element
 * "e" and namespace "ne:m-p"; there are no setters.
 */
package com.sn.shome.lib.connect.extension.system;

import org.jivesoftware.smack.packet.PacketExtension;

public class PairRequest implements PacketExtension {
	String account = null;
	String secret = null;
	
	public PairRequest(String account, String secret) {
		this.account = account;
		this.secret = secret;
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
