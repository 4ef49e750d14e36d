package com.sn.shome.lib.xml.providers;

import com.sn.shome.lib.connect.extension.system.Announcement;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns the attributes of the current start tag into an announcement: the Mac and a attributes are
 * passed on, and the op attribute picks which of the two kinds is built. The parser is not
 * advanced.
 */
public class DeviceMacProvider implements b_2 {
    @Override
    public g a(XmlPullParser parser) {
        String mac = parser.getAttributeValue("", "Mac");
        String from = parser.getAttributeValue("", "a");
        String operation = parser.getAttributeValue("", "op");

        // Only the exact, case-sensitive value "del" gives AnnouncementOp. A missing op, "DEL" or
        // any other value gives AnnouncementPlain.
        if ( operation != null && operation.equals("del"))
        {
            return new Announcement.AnnouncementOp(mac, from);
        }
        else
        {
            return new Announcement.AnnouncementPlain(mac, from);
        }
    }
}
