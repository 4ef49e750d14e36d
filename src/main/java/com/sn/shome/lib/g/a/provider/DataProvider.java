/*
 * Builds a BobData from the type and cid attributes and text body of a start tag, then stops at
 * the closing "data" tag.
 */
package com.sn.shome.lib.g.a.provider;

import com.sn.shome.lib.connect.extension.BobData;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		BobData bobData = new BobData();
		boolean done = false;
		int eventType;
		String elementName;
		
		while(!done) {
			// getEventType does not advance, so parsing starts on the tag the caller left the
			// parser on.
			eventType = parser.getEventType();
			elementName = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG) {
				String type = parser.getAttributeValue("", "type");
				String cid = parser.getAttributeValue("", "cid");
				// nextText moves the parser to this element's end tag, so the next pass sees
				// END_TAG. Child elements inside make it throw XmlPullParserException.
				String content = parser.nextText();
				
				bobData.setCid(cid);
				bobData.setContent(content);
				bobData.setType(type);
				
			} else if(eventType == XmlPullParser.END_TAG) {
				if("data".equals(elementName)) {
					done = true;
				}
			}
		}
		
		return bobData;
	}

}
