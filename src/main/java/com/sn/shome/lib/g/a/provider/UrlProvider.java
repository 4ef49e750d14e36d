/*
 * Reads an OutOfBand from the text of a "url" child, stopping at the closing "x" tag.
 */
package com.sn.shome.lib.g.a.provider;

import com.sn.shome.lib.connect.extension.OutOfBand;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UrlProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
		OutOfBand oob = new OutOfBand();
		
		boolean done = false;
		while(!done) {
			// Starts on the current event and advances only at the end of each pass. name is
			// compared only on tag events, where it is not null.
			int eventType = parser.getEventType();
			String name = parser.getName();
			if(eventType == XmlPullParser.START_TAG) {
				if(name.equals("url")) {
					oob.setUrl(parser.nextText());
				}
			} else if(eventType == XmlPullParser.END_TAG) {
				if(name.equals("x")) {
					done = true;
					// Skipping next() leaves the parser on the closing x tag.
					continue;
				}
			}
			
			parser.next();
		}
		
		return oob;
	}

}
