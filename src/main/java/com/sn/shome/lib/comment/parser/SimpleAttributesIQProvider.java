/*
 * Reads the SpaceKey attributes of the current element into one NiDisk. It neither moves the
 * parser nor reads child elements.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.NiDisk;

import org.xmlpull.v1.XmlPullParser;

public class SimpleAttributesIQProvider implements ElementParser {

    private NiDisk parseElement(XmlPullParser parser) {
        return readAttributes(parser);
    }

    private NiDisk readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        NiDisk item = new NiDisk();
        for (JsonKeys.SpaceKey  key : JsonKeys.SpaceKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // A value of spaces only counts as missing and is not copied onto the disk.
            if (value != null && value.trim().length() != 0) {
                validTag = true;
                item.addAttribute(key.getValue(), value);
            }
        }
        // The result is null when no SpaceKey attribute had a real value, so callers must check
        // for it.
        return validTag ? item : null;
    }

    @Override
    public XmlElement parse(XmlPullParser parser) {
        return parseElement(parser);
    }


}
