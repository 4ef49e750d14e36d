/*
 * Reads a ConflictElement by walking forward through events. It copies four attributes of a
 * "loader" child into the element and returns at the closing "e" tag.
 */
package com.sn.shome.lib.g.a.provider;

import com.sn.shome.lib.connect.extension.ConflictElement;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoaderProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		ConflictElement conflictElement = new ConflictElement();
		boolean done = false;
		int eventType;
		String elementName;
		
		while(!done) {
			// next() runs before any check, so the tag the parser is on at the call is skipped.
			eventType = parser.next();
			elementName = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG) {
				if("loader".equals(elementName)) {
					// Attributes are read with no namespace, and a missing one is stored as null.
					// If several loader tags appear, the last one's values win.
					String reason = parser.getAttributeValue("", "mo");
					String jid = parser.getAttributeValue("", "os");
					String resource = parser.getAttributeValue("", "sn");
					String text = parser.getAttributeValue("", "mac");
					
					conflictElement.setReason(reason);
					conflictElement.setJid(jid);
					conflictElement.setResource(resource);
					conflictElement.setText(text);
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				if("e".equals(elementName)) {
					done = true;
				}
			}
		}
		
		return conflictElement;
	}

}
