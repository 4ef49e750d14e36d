/*
 * Builds a MediaFileMessage from the element ending at </_niMedFileT>, with one Item per element
 * that has a non-blank attribute named by a MediaFileKey. parseElement reads the root element's
 * attributes first and stores them as a row if any are set. It then moves through the children,
 * creating a row at each <i> start tag and adding it at the matching end tag. parse needs the
 * parser on the root start tag and leaves it on the closing one.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.MediaFileMessage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaFileIQProvider implements ElementParser {

    private MediaFileMessage parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        MediaFileMessage table = new MediaFileMessage();
        MediaFileMessage.Item item = null;
        // The root start tag is read here because the loop below only reacts to events after it.
        item = readAttributes(parser);
        if (item != null) {
            table.addEntry(item);
        }
        while (done == false) {
            int eventType = parser.next();
            // For text or whitespace events the name is null, so the constant goes first in each
            // comparison.
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // Assigning null for an empty <i> keeps the end-tag branch from adding the
                    // previous row a second time.
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addEntry(item);
                    }
                } else if ("_niMedFileT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return table;
    }

    private MediaFileMessage.Item readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        MediaFileMessage.Item item = new MediaFileMessage.Item();
        for (JsonKeys.MediaFileKey  key : JsonKeys.MediaFileKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // Trimming means values made only of spaces are treated as missing.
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
