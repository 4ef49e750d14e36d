/*
 * Builds a ChannelSettings from a path reply: a becomes the name, Path the stream and Name the
 * quality. Values are copied unchecked, so a missing attribute leaves null in that setting. The
 * parser is not advanced.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.ChannelSettings;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理路径参数的回复
 */
public class PathProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) {
		ChannelSettings channelSettings = new ChannelSettings();
		
		String channel = parser.getAttributeValue("", "a");
		String stream = parser.getAttributeValue("", "Path");
		String quality = parser.getAttributeValue("", "Name");
		
		channelSettings.setName(channel);
		channelSettings.setQuality(quality);
		channelSettings.setStream(stream);
		
		return channelSettings;
	}

}
