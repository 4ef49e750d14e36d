// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names):
// provider.StreamInitiationProvider (http://jabber.org/protocol/si).
package org.jivesoftware.a.c;

import org.xmlpull.v1.XmlPullParser;

public class d implements org.jivesoftware.smack.d.a_2 {
    public org.jivesoftware.smack.c.d a(XmlPullParser parser) throws Exception {
        StreamInitiation si = new StreamInitiation();
        si.sessionID = parser.getAttributeValue("", "id");
        si.mimeType = parser.getAttributeValue("", "mime-type");
        si.profile = parser.getAttributeValue("", "profile");
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            // Reads only the file's name and size, where Smack's provider also reads its date,
            // hash, description and negotiation form.
            if (parser.getEventType() == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
                si.fileName = parser.getAttributeValue("", "name");
                si.fileSize = parser.getAttributeValue("", "size");
            }
        }
        return si;
    }

    /** A stream initiation offer: its session id, MIME type, profile and file. */
    public static class StreamInitiation extends org.jivesoftware.smack.c.d {
        String sessionID;
        String mimeType;
        String profile;
        String fileName;
        String fileSize;

        public String getSessionID() { return sessionID; }

        public String getMimeType() { return mimeType; }

        public String getFileName() { return fileName; }

        public String a() {
            return "<si xmlns=\"http://jabber.org/protocol/si\" id=\"" + sessionID + "\" profile=\""
                    + profile + "\"/>";
        }
    }
}
