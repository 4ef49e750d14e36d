/*
 * Builds an IpcStatusMessage from the element closed by </_niIPCStT>. Each row combines the
 * attributes named by DeviceStatusKey with those named by DeviceKey. The niNewdescription value is
 * passed through a_2.a before it is stored. parseElement reads the root element's attributes as a
 * first row, then adds one row per <i> element, created at the start tag and added at the end tag.
 * parse must be called with the parser on the root start tag.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.IpcStatusMessage;

import java.io.IOException;

import org.jivesoftware.smack.g.a_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IpcStatusIQProvider implements ElementParser {

    private IpcStatusMessage parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        IpcStatusMessage table = new IpcStatusMessage();
        IpcStatusMessage.Item item = null;
        // The root element counts as a row when any attribute from either key set is non-blank.
        item = readAttributes(parser);
        if (item != null) {
            table.addEntry(item);
        }
        while (done == false) {
            int eventType = parser.next();
            // Non-tag events have a null name, so the constant-first equals checks do not throw.
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addEntry(item);
                    }
                } else if ("_niIPCStT".equals(elementName)) {
                    done = true;
                }
            }
        }

        return table;
    }

    private IpcStatusMessage.Item readAttributes(XmlPullParser parser) {
        IpcStatusMessage.Item item = new IpcStatusMessage.Item();
        boolean validTag = false;
        // Both key sets write into the same item, DeviceStatusKey first, so when both sets use the
        // same attribute name the DeviceKey value is set second.
        for (JsonKeys.DeviceStatusKey  key : JsonKeys.DeviceStatusKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            if (value != null && value.trim().length() != 0) {
                validTag = true;
                item.setAttribute(key.getValue(), value);
            }
        }
        for (JsonKeys.DeviceKey  key : JsonKeys.DeviceKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            if (value != null && value.trim().length() != 0) {
                // the description attribute arrives encoded
                if (key == JsonKeys.DeviceKey.niNewdescription) {
                    // If a_2.a throws, the stack trace is printed and the original attribute text
                    // is kept, so the row is not lost.
                    try {
                        value = new String(a_2.a(value));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The row becomes valid even when the conversion failed, because a non-blank value
                // was present.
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
