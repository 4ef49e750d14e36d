package com.sn.shome.lib.xml.providers;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fallback for names with no registered delegate; always returns null and never moves the parser.
 */
class UnknownDataIqProvider implements b_2 {
    final DataIqProvider owner;

    UnknownDataIqProvider(DataIqProvider provider) {
        owner = provider;
    }

    @Override
    public g a(XmlPullParser parser) {
        return null;
    }
}
