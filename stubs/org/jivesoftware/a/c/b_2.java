// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names):
// provider.DelayInfoProvider (urn:xmpp:delay).
package org.jivesoftware.a.c;

import java.util.Date;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.g.o;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps only the stamp and from attributes and skips the element's body; a stamp that cannot be
 * parsed becomes the current time.
 */
public class b_2 implements org.jivesoftware.smack.d.b_2 {
    public g a(XmlPullParser parser) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException {
        String stamp = parser.getAttributeValue("", "stamp");
        Date date;
        try {
            date = o.b(stamp);
        } catch (Exception e) {
            date = new Date();
        }
        org.jivesoftware.a.a.b_2 delay = new org.jivesoftware.a.a.b_2(date);
        delay.setFrom(parser.getAttributeValue("", "from"));
        org.jivesoftware.smack.g.k.skip(parser);
        return delay;
    }
}
