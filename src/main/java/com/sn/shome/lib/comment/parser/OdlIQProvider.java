/*
 * Builds an OdlMessage from the element ending at </_niOdlT>, with one Item per element that has a
 * non-blank attribute named by a DeviceKey. The niNewdescription value is passed through a_2.a
 * before it is stored. parseElement reads the root element's attributes as a possible first row.
 * It then adds one row per <i> child, created at the start tag and added at the end tag. parse
 * needs the parser on the root start tag.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.OdlMessage;

import java.io.IOException;

import org.jivesoftware.smack.g.a_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OdlIQProvider implements ElementParser {

    private OdlMessage parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        OdlMessage table = new OdlMessage();
        OdlMessage.Item item = null;
        // The root start tag has already been consumed when the loop calls next(), so its
        // attributes are read here.
        item = readAttributes(parser);
        if (item != null) {
            table.addEntry(item);
        }
        while (done == false) {
            int eventType = parser.next();
            // getName is null for text events, which the constant-first equals calls tolerate.
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // An <i> with nothing usable sets item to null, so its end tag adds no row.
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addEntry(item);
                    }
                } else if ("_niOdlT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return table;
    }

    private OdlMessage.Item readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        OdlMessage.Item item = new OdlMessage.Item();
        for (JsonKeys.DeviceKey  key : JsonKeys.DeviceKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            if (value != null && value.trim().length() != 0) {
                // validTag is set before the conversion, so the row stays valid even if a_2.a
                // throws.
                validTag = true;
                // the description attribute arrives encoded
                if (key == JsonKeys.DeviceKey.niNewdescription) {
                    // On failure, the stack trace is printed and the original attribute text is
                    // stored unchanged.
                    try {
                        value = new String(a_2.a(value));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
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
