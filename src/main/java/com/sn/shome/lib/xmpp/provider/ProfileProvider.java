/*
 * Copies a stream-profile reply into a StreamSettings using a fixed attribute mapping: Nat to
 * channel, Msl to stream, Iml to bitrate, Idl to frame rate and Map to codec. Values stay strings
 * and are not checked, so an absent attribute yields null for that field. The parser is not
 * advanced.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.StreamSettings;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理流参数设定的回复
 */
public class ProfileProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)  {
		StreamSettings streamSettings = new StreamSettings();
		
		String proChannel = parser.getAttributeValue("", "Nat");
		String proStream = parser.getAttributeValue("", "Msl");
		String proBitrate = parser.getAttributeValue("", "Iml");
		String proFrameRate = parser.getAttributeValue("", "Idl");
		String proCodec = parser.getAttributeValue("", "Map");
		
		streamSettings.setChannel(proChannel);
		streamSettings.setCodec(proCodec);
		streamSettings.setStream(proStream);
		streamSettings.setFrameRate(proFrameRate);
		streamSettings.setBitrate(proBitrate);
		
		return streamSettings;
	}

}
