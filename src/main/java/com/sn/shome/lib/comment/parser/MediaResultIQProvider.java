/*
 * Builds a MediaResultMessage from the element closed by </_niMedResT>, with one Item per element
 * that has a non-blank attribute named by a MediaSpaceKey. parseElement turns the root element's
 * own attributes into a first row when any are set. It then walks the child events, reading a row
 * at each <i> start tag and adding it at the matching end tag. The parser must be on the root
 * start tag when parse runs, and it finishes on the closing tag.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.MediaResultMessage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaResultIQProvider implements ElementParser {

    private MediaResultMessage parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        MediaResultMessage table = new MediaResultMessage();
        MediaResultMessage.Item item = null;
        // The root's attributes are read before the loop because next() moves past the root start
        // tag.
        item = readAttributes(parser);
        if (item != null) {
            table.addEntry(item);
        }
        while (done == false) {
            int eventType = parser.next();
            // Non-tag events have a null name, so each equals call puts the constant first.
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // An <i> without usable attributes sets item to null, so its end tag adds
                    // nothing.
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addEntry(item);
                    }
                } else if ("_niMedResT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return table;
    }

    private MediaResultMessage.Item readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        MediaResultMessage.Item item = new MediaResultMessage.Item();
        for (JsonKeys.MediaSpaceKey  key : JsonKeys.MediaSpaceKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // Values of spaces only are treated as absent.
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
