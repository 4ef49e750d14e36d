/*
 * Reads a BindElement from the nid, ph and tp attributes of a "phone" child, stopping at the
 * closing "e" tag.
 */
package com.sn.shome.lib.g.a.provider;

import com.sn.shome.lib.connect.extension.BindElement;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhoneProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		BindElement bindElement = new BindElement();
		boolean done = false;
		int eventType;
		String elementName;
		
		while(!done) {
			eventType = parser.next();
			elementName = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG) {
				if("phone".equals(elementName)) {
					bindElement.setIdentifier(parser.getAttributeValue("", "nid"));
					bindElement.setToken(parser.getAttributeValue("", "ph"));
					// tp must be a decimal integer: "3" gives priority 3. A missing or non-numeric
					// value makes Integer.valueOf throw NumberFormatException, which aborts the
					// parse.
					int priority = Integer.valueOf(parser.getAttributeValue("", "tp")).intValue();
					bindElement.setPriority(priority);
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				if("e".equals(elementName)) {
					done = true;
				}
			}
		}
		
		return bindElement;
	}
}
