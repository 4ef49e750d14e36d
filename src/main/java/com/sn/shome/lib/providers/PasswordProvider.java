/*
 * Produces a PasswordPacket whose password is the text of a pwd element, reading until a q end
 * tag. Both names are matched ignoring case. If pwd appears more than once, the last text is kept;
 * if it is absent, the password is never set.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.PasswordPacket;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PasswordProvider implements org.jivesoftware.smack.d.a_2 {

	private PasswordPacket parsePassword(XmlPullParser parser) throws IOException, XmlPullParserException {
        PasswordPacket packet = new PasswordPacket();

        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("pwd")) {
                    // nextText leaves the parser on pwd's end tag, so that tag is not seen as a
                    // separate END_TAG event.
                    String password = parser.nextText();
                    packet.setPassword(password);
                }
            }else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equalsIgnoreCase("q")) {
                    done = true;
                }
            }
        }

        return packet;
    }

	@Override
	public d a(XmlPullParser parser) throws IOException, XmlPullParserException {
		return parsePassword(parser);
	}

}
