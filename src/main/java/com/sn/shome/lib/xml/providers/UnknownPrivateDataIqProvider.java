package com.sn.shome.lib.xml.providers;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fallback built by PrivateDataIqProvider for unknown child names; it records that dispatcher and
 * yields null, leaving the parser unmoved.
 */
class UnknownPrivateDataIqProvider implements b_2 {
    final PrivateDataIqProvider owner;

    UnknownPrivateDataIqProvider(PrivateDataIqProvider provider) {
        owner = provider;
    }

    @Override
    public g a(XmlPullParser parser) {
        return null;
    }
}
