/*
 * Builds a MediaVisitMessage from the element closed by </_niMedVisT>. Each element that has a
 * non-blank attribute named by a RecordFileKey becomes one Item. parseElement reads the root
 * element's attributes as a possible first row. It then loops over the child events, creating a
 * row at each <i> start tag and adding it when that <i> closes. parse expects the parser on the
 * root start tag and leaves it on the closing root tag.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.MediaVisitMessage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaVisitIQProvider implements ElementParser {

    private MediaVisitMessage parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        MediaVisitMessage table = new MediaVisitMessage();
        MediaVisitMessage.Item item = null;
        // If the root has no RecordFileKey attributes, nothing is added for it and only <i> rows
        // follow.
        item = readAttributes(parser);
        if (item != null) {
            table.addEntry(item);
        }
        while (done == false) {
            int eventType = parser.next();
            // Text events return a null name, and the constant-first comparisons handle that
            // without throwing.
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // Resetting item on every <i> start tag, even to null, stops a previous row
                    // from being added again.
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addEntry(item);
                    }
                } else if ("_niMedVisT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return table;
    }

    private MediaVisitMessage.Item readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        MediaVisitMessage.Item item = new MediaVisitMessage.Item();
        for (JsonKeys.RecordFileKey  key : JsonKeys.RecordFileKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // Trimming makes whitespace-only values count as missing.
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
