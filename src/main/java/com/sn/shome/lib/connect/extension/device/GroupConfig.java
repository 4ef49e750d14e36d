/*
 * Describes a device group, with name, alias, member list, owner, timestamps and title, as a
 * packet extension with element "e" and namespace "ne:m-op"; the setters store values as given.
 */
package com.sn.shome.lib.connect.extension.device;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class GroupConfig implements PacketExtension {
	private String name = null; //设备组名称
	private String alias = null; //别名
	/**
	 * Raw List with no element type. It starts empty, but setMembers replaces the reference:
	 * passing null leaves members null, and the caller's list is shared rather than copied.
	 */
	private List members = new ArrayList();
	private String owner = null;
	private String createdAt = null;
	private String updatedAt = null;
	private String title = null;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMembers(List members) {
		this.members = members;
	}

	@Override
	public String getNamespace() {
		return "ne:m-op";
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

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

}
