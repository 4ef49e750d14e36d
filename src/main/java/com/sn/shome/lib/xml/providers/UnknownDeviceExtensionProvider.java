package com.sn.shome.lib.xml.providers;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

/**
 * Used by DeviceExtensionProvider when a child name has no table entry; it holds the dispatcher
 * and returns null without touching the parser.
 */
class UnknownDeviceExtensionProvider implements b_2 {
    final DeviceExtensionProvider owner;

    UnknownDeviceExtensionProvider(DeviceExtensionProvider provider) {
        owner = provider;
    }

    @Override
    public g a(XmlPullParser parser) {
        return null;
    }
}
