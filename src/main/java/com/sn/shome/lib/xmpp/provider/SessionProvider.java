/*
 * Scans the children of an element until the closing e tag, looking for open or close start tags.
 * Each such tag produces a NetIpcRequest of the subtype assigned to that tag, with its address
 * taken from the subdid attribute. The parser is left on the closing e tag.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.NetIpcRequest;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 处理 open/close 请求
 */
public class SessionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType;
		boolean done = false;

		NetIpcRequest netIpcRequest = null;
		// Each open or close tag replaces the previous request, so the last one wins; if neither
		// appears, the result is null.
		while (!done) {
			eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				
				if ("open".equals(elementName) ) {
					netIpcRequest = new NetIpcRequest.NetIpcStop();
					netIpcRequest.setAddress(parser.getAttributeValue("", "subdid"));
				}else if ("close".equals(elementName)) {
					netIpcRequest = new NetIpcRequest.NetIpcStart();
					netIpcRequest.setAddress(parser.getAttributeValue("", "subdid"));
				}
			}else if (eventType == XmlPullParser.END_TAG) {
				if ("e".equals(elementName)) {
					done = true;
				}
			}
		}

		return netIpcRequest;
	}

}
