/*
 * Builds a NiFileTable from the element closed by </_niFileT>, with one FileEntry per element that
 * has a non-blank attribute named by a FileKey. parseElement first turns the root element's own
 * attributes into an entry. It then advances through child events, creating an entry when an <i>
 * opens and adding it when that <i> closes. parse expects the parser to be on the root start tag
 * and returns with it on the closing root tag.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.NiFileTable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileIQProvider implements ElementParser {

    private NiFileTable parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        NiFileTable table = new NiFileTable();
        NiFileTable.FileEntry item = null;

        // If the root carries any FileKey attribute, it is stored ahead of the <i> rows.
        item = readAttributes(parser);
        if (item != null) {
            table.addEntry(item);
        }

        while (done == false) {
            int eventType = parser.next();
            // Text and other non-tag events give a null name, which the constant-first equals
            // calls ignore.
            String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // This replaces item even when readAttributes returns null, so an empty <i> is
                    // skipped at its end tag instead of re-adding the previous row.
                    item = readAttributes(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        table.addEntry(item);
                    }
                } else if ("_niFileT".equals(elementName)) {
                    done = true;
                }
            }
        }

        return table;
    }

    private NiFileTable.FileEntry readAttributes(XmlPullParser parser) {
        boolean validTag = false;
        NiFileTable.FileEntry item = new NiFileTable.FileEntry();
        for (JsonKeys.FileKey  key : JsonKeys.FileKey.values()) {
            String value = parser.getAttributeValue("", key.getValue());
            // Trimming means an attribute of spaces only counts as missing.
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
