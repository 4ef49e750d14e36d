/*
 * Reads version, uri and desc elements, matched ignoring case, into one VersionDetails. It
 * attaches the details to a VersionIq when the q end tag arrives. The version text goes to
 * channel, uri to build and desc to revision.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.VersionIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionProvider implements org.jivesoftware.smack.d.a_2 {

    private VersionIq parseVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        VersionIq packet = new VersionIq();

        // One VersionDetails per parse; a repeated element overwrites the field set by the earlier
        // one.
        VersionIq.VersionDetails details = new VersionIq.VersionDetails();

        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("version")) {
                    String version = parser.nextText();
                    // Blank or whitespace-only text is ignored, so an earlier non-blank value for
                    // the field is kept. Stored values are trimmed, so "  2.1 " becomes "2.1".
                    if(version != null && version.trim().length() != 0) {
                        details.setChannel(version.trim());
                    }

                } else if (parser.getName().equalsIgnoreCase("uri")) {
                    String uri = parser.nextText();
                    if(uri != null && uri.trim().length() != 0) {
                        details.setBuild(uri.trim());
                    }

                }else if (parser.getName().equalsIgnoreCase("desc")) {
                    String desc = parser.nextText();
                    if(desc != null && desc.trim().length() != 0) {
                        details.setRevision(desc.trim());
                    }

                }

            }else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equalsIgnoreCase("q")) {
                    // The details are attached even when every field was skipped, giving an empty
                    // VersionDetails rather than none.
                    packet.setDetails(details);
                    done = true;
                }
            }
        }

        return packet;
    }

    @Override
    public d a(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        return parseVersion(parser);
    }

}
