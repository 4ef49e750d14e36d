/*
 * Names a profile by id and by name in a packet extension with element "e" and namespace "ne:m-p";
 * either field stays null if its setter is not called.
 */
package com.sn.shome.lib.connect.extension.system;

import org.jivesoftware.smack.packet.PacketExtension;

public class ProfileRequest implements PacketExtension {
	private String profileId = null;
	private String profileName = null;
	
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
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
