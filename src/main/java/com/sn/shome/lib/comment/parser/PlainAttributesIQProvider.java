/*
 * Reads the StorageKey attributes of the current element into one NiFolder. It neither moves the
 * parser nor looks at child elements.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.NiFolder;

import org.xmlpull.v1.XmlPullParser;

public class PlainAttributesIQProvider implements ElementParser {

    private NiFolder parseElement(XmlPullParser parser) {
        return readAttributes(parser);
    }

    private NiFolder readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        NiFolder item = new NiFolder();
        for (JsonKeys.StorageKey  key : JsonKeys.StorageKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // Whitespace-only values are skipped, so they neither set an attribute nor make the
            // folder valid.
            if (value != null && value.trim().length() != 0) {
                validTag = true;
                item.addAttribute(key.getValue(), value);
            }
        }
        // With no usable attribute, the caller receives null instead of an empty NiFolder.
        return validTag ? item : null;
    }

    @Override
    public XmlElement parse(XmlPullParser parser) {
        return parseElement(parser);
    }
}
