/*
 * Wraps one chat-room item as a packet extension with element "e" and namespace "ne:mucx". The
 * item is one of three MucItem subclasses (room config, member or admin), which share fields such
 * as name, node id and device id and each add their own. setItem holds whichever item is passed,
 * and nothing here reads it back.
 */
package com.sn.shome.lib.connect.extension.system;

import org.jivesoftware.smack.packet.PacketExtension;

import com.sn.shome.lib.gateway.packet.GrantStanza;
import com.sn.shome.lib.gateway.packet.PresenceStanza;

public class MucExtension implements PacketExtension {
	private MucItem item = null;
	
	/**
	 * Holds the fields common to every room item; subclasses fill them through these setters.
	 */
	public static abstract class MucItem {
		private String name;
		private String description;
		private String reason;
		private String nodeId;
		private String time;
		private String deviceId;
		
		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}
		
		public void setTime(String time) {
			this.time = time;
		}
		
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		
		public void setReason(String reason) {
			this.reason = reason;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
	}
	
	/**
	 * MUC detail.
	 * 
	 */
	public static class MucRoomConfig extends MucItem {
		private GrantStanza.Identity state = null;
		private String roomName = null;
		private String password = null;
		
		/**
		 * The no-argument form leaves every field null for the setters to fill.
		 */
		public MucRoomConfig() {
			super();
		}
		
		/**
		 * Sets name and description through the base setters, then stores the room-specific state,
		 * room name and password.
		 */
		public MucRoomConfig(String name, String desc, GrantStanza.Identity state, String roomName, String password) {
			super();
			super.setName(name);
			super.setDescription(desc);
			
			this.state = state;
			this.roomName = roomName;
			this.password = password;
		}
		
		@Override
		public void setReason(String reason) {
			this.password = reason;
		}
	}
	
	/**
	 * MUC member.
	 * 
	 */
	public static class MucRoomMember extends MucItem {
		/**
		 * member is a presence action type and role is a grant access result, both taken from the
		 * gateway packet classes.
		 */
		private PresenceStanza.ActionType member = null;
		private GrantStanza.AccessResult role = null;
		private String nickname = null;
		private String jid = null;
		
		public void setMember(PresenceStanza.ActionType member) {
			this.member = member;
		}
		
		public void setRole(GrantStanza.AccessResult role) {
			this.role = role;
		}
		
		public void setJid(String jid) {
			this.jid = jid;
		}
		
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
	
	/**
	 * MUC admin.
	 * 
	 */
	public static class MucRoomAdmin extends MucItem {
		/**
		 * Unlike MucRoomMember, the role here is a plain string rather than a
		 * GrantStanza.AccessResult.
		 */
		private PresenceStanza.ActionType member = null;
		private String nickname = null;
		private String jid = null;
		
		private String role = null;
		
		public void setMember(PresenceStanza.ActionType member) {
			this.member = member;
		}
		
		public void setRole(String role) {
			this.role = role;
		}
		
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		
		public void setJid(String jid) {
			this.jid = jid;
		}
	}

	@Override
	public String getElementName() {
		return "e";
	}

	/**
	 * Replaces any earlier item, since only one item is held at a time; null is stored as given.
	 */
	public void setItem(MucItem item) {
		this.item = item;
	}
	
	@Override
	public String getNamespace() {
		return "ne:mucx";
	}

	@Override
	public String toXML() {
		return null;
	}

}
