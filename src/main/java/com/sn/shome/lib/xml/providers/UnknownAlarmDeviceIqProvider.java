package com.sn.shome.lib.xml.providers;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fallback for child names AlarmDeviceIqProvider cannot match: it keeps the dispatcher that built
 * it, reads nothing and returns null.
 */
class UnknownAlarmDeviceIqProvider implements b_2 {
    final AlarmDeviceIqProvider owner;

    UnknownAlarmDeviceIqProvider(AlarmDeviceIqProvider provider) {
        owner = provider;
    }

    @Override
    public g a(XmlPullParser parser) {
        return null;
    }
}
