/*
 * Reads the UrlKey attributes of the element the parser is on into one NmaMessage. It does not
 * advance the parser or look at child elements.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.NmaMessage;

import org.xmlpull.v1.XmlPullParser;

public class ObjectAttributesIQProvider implements ElementParser {

    private NmaMessage parseAttributes(XmlPullParser parser) {
        return readAttributes(parser);
    }

    private NmaMessage readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        NmaMessage item = new NmaMessage();
        for (JsonKeys.UrlKey  key : JsonKeys.UrlKey.values()) {
            // Only attributes with no namespace and a non-blank value are copied.
            String value = parser.getAttributeValue("", key.getValue());
            if (value != null && value.trim().length() != 0) {
                validTag = true;
                item.setAttribute(key.getValue(), value);
            }
        }
        // Callers get null instead of an empty message when no UrlKey attribute is set.
        return validTag ? item : null;
    }

    @Override
    public XmlElement parse(XmlPullParser parser)
    {
        return parseAttributes(parser);
    }
}
