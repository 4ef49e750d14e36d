package com.sn.shome.lib.xml.providers;

import com.sn.shome.lib.connect.extension.system.ProfileQuery;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a ProfileQuery holding one detail made from the current tag's host and a attributes. The
 * parser is not advanced, and absent attributes reach the detail as null.
 */
public class LinkConfProvider implements b_2 {
    @Override
    public g a(XmlPullParser parser) {
        ProfileQuery qPF = new ProfileQuery();

        String host = parser.getAttributeValue("", "host");
        String id = parser.getAttributeValue("", "a");
        ProfileQuery.ProfileQueryDetail detail = new ProfileQuery.ProfileQueryDetail(host, id);
        qPF.setProfile(detail);

        return qPF;
    }
}
