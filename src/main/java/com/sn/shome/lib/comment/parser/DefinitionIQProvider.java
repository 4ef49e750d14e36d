/*
 * Builds a NiDefTable from the XML element that ends at </_niDefT>, with one DefEntry per element
 * that has at least one non-blank attribute named by a CameraKey. parse calls parseElement, which
 * first reads the attributes of the element the parser is already on. It then steps forward with
 * next(), reading a candidate entry at each <i> start tag and adding it to the table at that tag's
 * end. The parser must be on the root start tag when parse is called, and it is left on
 * </_niDefT>.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.NiDefTable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefinitionIQProvider implements ElementParser {

    private NiDefTable parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        NiDefTable table = new NiDefTable();
        NiDefTable.DefEntry item = null;
        // The root element's own attributes become the first entry when any of them is set;
        // otherwise the table starts empty.
        item = readAttributes(parser);
        if (item != null) {
            table.addDef(item);
        }
        while (done == false) {
            int eventType = parser.next();
            // getName returns null for text events, so each comparison puts the constant first and
            // simply fails instead of throwing.
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // An <i> with only blank or unknown attributes sets item to null, so its end
                    // tag adds nothing to the table.
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addDef(item);
                    }
                } else if ("_niDefT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return table;
    }

    private NiDefTable.DefEntry readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        NiDefTable.DefEntry item = new NiDefTable.DefEntry();
        for (JsonKeys.CameraKey  key : JsonKeys.CameraKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // A value of spaces only is treated as absent, so it neither sets an attribute nor
            // makes the entry valid.
            if (value != null && value.trim().length() != 0) {
                validTag = true;
                item.addAttribute(key.getValue(), value);
            }
        }
        return validTag ? item : null;
    }
    @Override
    public XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        return parseElement(parser);
    }

}
