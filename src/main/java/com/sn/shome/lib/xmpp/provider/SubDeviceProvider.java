/*
 * Reads a sub-device request into a DeviceMove whose position is the subdid attribute of the first
 * child element.
 */
package com.sn.shome.lib.xmpp.provider;

import java.io.IOException;

import com.sn.shome.lib.connect.extension.device.DeviceMove;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 子设备请求处理类
 */
public class SubDeviceProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
		DeviceMove deviceMove = new DeviceMove();
		
		// nextTag skips whitespace to the next start or end tag and throws XmlPullParserException
		// if other content comes first.
		parser.nextTag();
		
		String subdid = parser.getAttributeValue("", "subdid");
		
		deviceMove.setPosition(subdid);
		
		return deviceMove;
	}

}
