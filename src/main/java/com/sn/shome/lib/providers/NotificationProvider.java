/*
 * Fills a NotificationIq from child elements until the notification end tag. The text of each
 * known child goes to its matching setter. Title and message texts first pass through
 * org.jivesoftware.smack.g.a_2.a, and the returned bytes become a String in the platform default
 * charset. Unknown children are passed over.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.NotificationIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationProvider implements org.jivesoftware.smack.d.a_2 {

	@Override
	public d a(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// Set only when the notification element closes, which is also the only way out of the
		// loop.
		d packetExtension = null;
		NotificationIq extension = new NotificationIq();
		
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (XmlPullParser.START_TAG == eventType) {
				if ("id".equals(parser.getName())) {
					// nextText consumes everything up to the child's end tag, so that end tag
					// never reaches the END_TAG branch below.
					extension.setId(parser.nextText());
				} else if ("apiKey".equals(parser.getName())) {
					extension.setApiKey(parser.nextText());
				} else if ("command".equals(parser.getName())) {
					extension.setCommand(parser.nextText());
				} else if ("appName".equals(parser.getName())) {
					extension.setAppName(parser.nextText());
				}  else if ("title".equals(parser.getName())) {
					// A failure while reading or converting the title is printed and the title is
					// left unset; parsing goes on.
					try {
						String title = parser.nextText();
						extension.setTitle(new String(org.jivesoftware.smack.g.a_2.a(title)));
					} catch (Exception e) {
							e.printStackTrace();
					}
				} else if ("message".equals(parser.getName())) {
					String message = parser.nextText();
						
					// There is no catch here, so a failure converting the message propagates out
					// of a.
					extension.setMessage(new String(org.jivesoftware.smack.g.a_2.a(message)));
						
				} else if ("uri".equals(parser.getName())) {
					extension.setUri(parser.nextText());
				} else if ("auto".equals(parser.getName())) {
					extension.setAuto(parser.nextText());
				} else if ("additional".equals(parser.getName())) {
					extension.setAdditional(parser.nextText());
				} else if ("hardware".equals(parser.getName())) {
					extension.setHardware(parser.nextText());
				} else if ("vcode".equals(parser.getName())) {
					extension.setVcode(parser.nextText());
				} 
			} else if (XmlPullParser.END_TAG == eventType) {
				if ("notification".equals(parser.getName())) {
					packetExtension = extension;
					done = true;
				}
			}
		}
		
		return packetExtension;
	}

}
