/*
 * Builds a MucMembersIq from i elements and stops at the q end tag. Each i start tag creates a
 * MucMember from its role attribute, and the matching i end tag appends it, so member carries the
 * item between the two events. An error child is passed to org.jivesoftware.smack.g.k.h, and the
 * result is handed to the IQ through a.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import com.sn.shome.lib.iq.MucMembersIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContactListProvider implements org.jivesoftware.smack.d.a_2 {

    private MucMembersIq parseItems(XmlPullParser parser) throws IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException, XmlPullParserException {
        // Each call returns a new MucMembersIq, with members in document order.
        MucMembersIq iq = new MucMembersIq();

        boolean done = false;
        MucMembersIq.MucMember member = null;

        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("i")) {
                    String role = parser.getAttributeValue("", "role");
                    String nid = parser.getAttributeValue("", "nid");
                    String name = parser.getAttributeValue("", "na");
                    String avatar = parser.getAttributeValue("", "ava");

                    member = new MucMembersIq.MucMember(role);
                    // The nid attribute goes to setName, na to setAffiliation and ava to
                    // setReason. The last two are set only when the attribute is present.
                    member.setName(nid);
                    if (name != null) {
                        member.setAffiliation(name);
                    }
                    if (avatar != null) {
                        member.setReason(avatar);
                    }

                } else if (parser.getName().equals("error")) {
                    iq.a(org.jivesoftware.smack.g.k.h(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("q")) {
                    done = true;
                } else if (parser.getName().equals("i")) {
                    // Appending on the end tag means a self-closing i still adds its member,
                    // because the pull parser reports an END_TAG for it as well.
                    iq.addMember(member);
                }
            }

        }

        return iq;
    }

    @Override
    public d a(XmlPullParser parser) throws IOException, ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException, XmlPullParserException {

        return parseItems(parser);
    }

}
