package com.sn.shome.lib.xmpp.provider.linkage;

import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.linkage.LinkageMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * to parse the linkage document with its link actions.
 */
public class LinkActionParser implements ElementParser {

    /**
     * parse the linkage xml.
     * @param parser the xml parser
     * @return LinkageMessage the linkage element
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private LinkageMessage parseLinkActions(final XmlPullParser parser)
            throws IOException,
            XmlPullParserException {
        // Reads until the closing _shLinkageT element; each i at this level becomes one entry.
        boolean done = false;
        LinkageMessage msg = new LinkageMessage();
        LinkageMessage.LinkageEntry entry = null;
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // The entry parser consumes events up to the closing shLinkActions element, so
                    // the i elements of its actions are not seen here.
                    entry = parseLinkActionEntry(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (entry != null) {
                        // Entries with no recognised attribute come back null and are skipped.
                        msg.addEntries(entry);
                    }
                } else if ("_shLinkageT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return msg;
    }

    /**
     * parse the link action entry.
     * @param parser the xml parser
     * @return LinkageMessage.LinkageEntry item, or null if it has no attributes
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private LinkageMessage.LinkageEntry parseLinkActionEntry(final XmlPullParser parser)
            throws IOException,
            XmlPullParserException {
        boolean done = false;
        String value = null;
        LinkageMessage msg = new LinkageMessage();
        // The inner entry needs an enclosing LinkageMessage; a separate one is created here, not
        // the message the entry is later added to.
        LinkageMessage.LinkageEntry entry = msg.new LinkageEntry();
        boolean action = false;
        // Only attribute names listed in LinkageField are kept; whitespace-only values count as
        // missing.
        for (SensorConstants.LinkageField attr : SensorConstants.LinkageField.values()) {
            value = parser.getAttributeValue("", attr.getValue());
            if (value != null && value.trim().length() != 0) {
                entry.putAttribute(attr.getValue(), value);
                action = true;
            }
        }
        List<ActionItem> list = new ArrayList<ActionItem>();
        ActionItem actionItem = null;
        // The loop ends only at the closing element named by shLinkActions, so every entry is
        // expected to contain one.
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    actionItem = parseCondition(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (actionItem != null) {
                        list.add(actionItem);
                    }
                } else if (SensorConstants.LinkageField.shLinkActions.getValue().equals(
                        elementName)) {
                    done = true;
                }
            }
        }

        entry.setActions(list);

        // Null when no LinkageField attribute had a value, even if actions were read; those
        // actions are then dropped.
        return action ? entry : null;
    }

    /**
     * parse the action entry.
     * @param parser the xml parser
     * @return the parsed item, or null if it has no attributes
     */
    private ActionItem parseCondition(final XmlPullParser parser) {
        String value = null;
        boolean action = false;
        ActionItem actionItem = new ActionItem();
        // Only ActionKey names are read; an action with none of them returns null and the caller
        // skips it.
        for (ScheduleConstants.ActionKey attr : ScheduleConstants.ActionKey.values()) {
            value = parser.getAttributeValue("", attr.getValue());
            if (value != null && value.trim().length() != 0) {
                actionItem.putParam(attr.getValue(), value);
                action = true;
            }
        }

        return action ? actionItem : null;
    }

    @Override
    public XmlElement parse(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        return parseLinkActions(parser);
    }

}
