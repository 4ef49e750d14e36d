/*
 * Reads one profile element's attributes into a ProfileIq.Profile and attaches it to a ProfileIq
 * when that element closes. Parsing ends at a q end tag.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.ProfileIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileProvider implements org.jivesoftware.smack.d.a_2 {

    private ProfileIq parseProfile(XmlPullParser parser) throws IOException, XmlPullParserException {
        ProfileIq profileIq = new ProfileIq();
        boolean done = false;
        ProfileIq.Profile profile = null;

        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("profile")) {
                    String ph = parser.getAttributeValue("", "ph");
                    String nid = parser.getAttributeValue("", "nid");
                    String na = parser.getAttributeValue("", "na");
                    String mail = parser.getAttributeValue("", "mail");
                    String ava = parser.getAttributeValue("", "ava");
                    // The constructor takes na, nid, ph, mail, ava, an order different from the
                    // reads above. Absent attributes arrive as null.
                    profile = new ProfileIq.Profile(na, nid, ph, mail, ava);
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equalsIgnoreCase("q")) {
                    done = true;
                } else if (parser.getName().equals("profile")) {
                    // Without a profile element, the returned ProfileIq has no profile set.
                    profileIq.setProfile(profile);

                }
            }

        }

        return profileIq;
    }

    @Override
    public d a(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        return parseProfile(parser);
    }

}
