/*
 * Base for two request extensions, start and stop, that share an address and the element "e" and
 * both report namespace "ne:netIPC". Only the concrete subclass chosen tells the two requests
 * apart.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

public abstract class NetIpcRequest implements PacketExtension {
	private String address = null;
	
	public static class NetIpcStart extends NetIpcRequest {
		@Override
		public String getNamespace() {
			return "ne:netIPC";
		}
	}
	
	public static class NetIpcStop extends NetIpcRequest {
		@Override
		public String getNamespace() {
			return "ne:netIPC";
		}
	}
	
	@Override
	public String getElementName() {
		return "e";
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	@Override
	public String toXML() {
		return null;
	}

}
