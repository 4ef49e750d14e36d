/*
 * Wraps a key-value profile entry in a packet extension with element "e" and namespace "ne:m-p".
 * ProfileBase holds the pair, set once in its constructor, and ProfileQueryDetail is its one
 * concrete form that callers pass to setProfile.
 */
package com.sn.shome.lib.connect.extension.system;

import org.jivesoftware.smack.packet.PacketExtension;

public class ProfileQuery implements PacketExtension {
	private ProfileBase profile = null;
	
	public static class ProfileQueryDetail extends ProfileBase {
		
		public ProfileQueryDetail(String key, String value) {
			super(key, value);
		}
	}

	public static abstract class ProfileBase {
		protected String profileKey = null;
		protected String profileValue = null;
		
		public ProfileBase(String key, String value) {
			this.profileKey = key;
			this.profileValue = value;
		}
	}
	
	@Override
	public String getElementName() {
		return "e";
	}
	
	public void setProfile(ProfileBase profile) {
		this.profile = profile;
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
