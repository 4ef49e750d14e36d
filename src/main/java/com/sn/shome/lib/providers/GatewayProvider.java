/*
 * Turns i elements into RosterIq.RosterItem entries on a RosterIq and stops at the q end tag. Each
 * i start tag builds an item from nid and na, with ava and did added when present. End tags of
 * both i and gw add the item from the most recent i start tag to the result.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.RosterIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GatewayProvider implements org.jivesoftware.smack.d.a_2 {

    private RosterIq parseGateway(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        RosterIq iq = new RosterIq();

        boolean done = false;
        RosterIq.RosterItem item = null;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("i")) {
                    String nid = parser.getAttributeValue("", "nid");
                    String na = parser.getAttributeValue("", "na");
                    String ava = parser.getAttributeValue("", "ava");
                    String did = parser.getAttributeValue("", "did");

                    item = new RosterIq.RosterItem(nid, na);
                    // ava becomes the avatar and did the group, each only when the attribute
                    // exists.
                    if (ava != null) {
                        item.setAvatar(ava);
                    }
                    if (did != null) {
                        item.setGroup(did);
                    }
                    // Unlike ava and did, sub and dt are passed on without a null check. extra is
                    // set to "1" for every item parsed here.
                    item.setSubscription(parser.getAttributeValue("", "sub"));
                    item.setDataType(parser.getAttributeValue("", "dt"));
                    item.setExtra("1");

                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("i")) {
                    iq.addItem(item);
                } else if (parser.getName().equals("gw")) {
                    iq.addItem(item);
                } else if (parser.getName().equals("q")) {
                    done = true;
                }
            }

        }
        return iq;
    }

    @Override
    public d a(XmlPullParser parser) throws IOException, XmlPullParserException {

        return parseGateway(parser);
    }

}
