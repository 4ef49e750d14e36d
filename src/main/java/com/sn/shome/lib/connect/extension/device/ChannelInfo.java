/*
 * Base for three channel packet extensions that share a channel name and the element "e", while
 * each nested subclass supplies its own namespace and fields. ChannelState carries a time range
 * and a direction, ChannelOption a single option string, and ChannelDetail an IP and port.
 */
package com.sn.shome.lib.connect.extension.device;

import org.jivesoftware.smack.packet.PacketExtension;

import com.sn.shome.lib.device.info.Device2;

public abstract class ChannelInfo implements PacketExtension {
	private String channelName = null;
	
	public static class ChannelState extends ChannelInfo {
		private String startTime = null;
		private String endTime = null;
		private Device2.UpgradeState direction = null;

		@Override
		public String getNamespace() {
			return "ne:m-rs";
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		/**
		 * A null value makes Integer.valueOf throw, and the catch prints it. "0" maps to down and
		 * "1" to up; any other number leaves direction unchanged.
		 */
		public void setDirection(String value) {
			try {
				switch (Integer.valueOf(value)) {
				case 0:
					this.direction = Device2.UpgradeState.down;
					break;
				case 1:
					this.direction = Device2.UpgradeState.up;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class ChannelOption extends ChannelInfo {
		private String option;

		@Override
		public String getNamespace() {
			return "ne:m-op";
		}

		public void setOption(String option) {
			this.option = option;
		}
	}

	public static class ChannelDetail extends ChannelInfo {
		private String ip;
		private String port;

		@Override
		public String getNamespace() {
			return "ne:m-p";
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public void setPort(String port) {
			this.port = port;
		}
	}
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	@Override
	public String toXML() {
		return null;
	}

}
