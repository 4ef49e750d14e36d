/*
 * Builds a MediaCallMessage from the <i> children of an element closed by </_niMedCalT>. Each
 * child that has a non-blank attribute named by a RecordKey becomes one Item. Unlike the other
 * table parsers, it ignores the root element's own attributes and starts straight in the event
 * loop. The item is created at each <i> start tag and added at its end tag.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.MediaCallMessage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaCallIQProvider implements ElementParser {

    private MediaCallMessage parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        MediaCallMessage table = new MediaCallMessage();
        MediaCallMessage.Item item = null;
        // Because the root's attributes are never read, an empty <_niMedCalT/> ends the loop at
        // once and returns an empty message.
        while (done == false) {
            int eventType = parser.next();
            // getName is null on text events, and the constant-first equals calls tolerate that.
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // A null result here means this <i> had no usable attribute, and its end tag
                    // then adds nothing.
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addEntry(item);
                    }
                } else if ("_niMedCalT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return table;
    }

    private MediaCallMessage.Item readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        MediaCallMessage.Item item = new MediaCallMessage.Item();
        for (JsonKeys.RecordKey  key : JsonKeys.RecordKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // Whitespace-only values are skipped; one real value is enough to keep the item.
            if (value != null && value.trim().length() != 0) {
                validTag = true;
                item.setAttribute(key.getValue(), value);
            }
        }
        return validTag ? item : null;
    }

    @Override
    public XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        return parseElement(parser);
    }
}
