/*
 * Builds a SessionIq whose session token is taken from the url attribute of an http element,
 * matched ignoring case. Parsing ends at the end tag named open, not q as in most providers here.
 * Without an http element, the token is never set.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.SessionIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpIqProvider implements org.jivesoftware.smack.d.a_2 {
    @Override
    public d a(XmlPullParser parser) throws IOException, XmlPullParserException {
        SessionIq packet = new SessionIq();
        boolean done = false;

        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("http")) {
                    String sessionToken = parser.getAttributeValue("", "url");

                    // If several http elements appear, the last one's url is kept.
                    packet.setSessionToken(sessionToken);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("open")) {
                    done = true;
                }
            }
        }

        return packet;
    }

}
