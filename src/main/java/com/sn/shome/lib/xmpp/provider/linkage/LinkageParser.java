package com.sn.shome.lib.xmpp.provider.linkage;

import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.alarm.model.ActionList;
import com.sn.shome.lib.alarm.model.AlarmMessage;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.linkage.LinkageXml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * to parse the linkage document with its eps, alarm and if sections.
 */
public class LinkageParser implements ElementParser {

    /**
     * parse the linkage xml.
     * @param parser the xml parser
     * @return LinkageXml the operation element
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private LinkageXml parseLinkage(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        boolean done = false;
        LinkageXml msg = new LinkageXml();
        // epid is read before advancing, so the parser must still be on the opening linkage tag.
        msg.setEpid(parser.getAttributeValue("", SensorConstants.LinkageKey.Epid.getValue()));
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    msg.addReactors(parseLinkageEntry(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("linkage".equals(elementName)) {
                    done = true;
                }
            }
        }
        return msg;
    }

    /**
     * parse the linkage entry.
     * @param parser the xml parser
     * @return ReactorItem item
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private LinkageXml.ReactorItem parseLinkageEntry(final XmlPullParser parser)
            throws IOException,
            XmlPullParserException {
        boolean done = false;
        // The inner item needs an enclosing LinkageXml; a separate one is created just for that.
        LinkageXml.ReactorItem msg = (new LinkageXml()).new ReactorItem();
        String lid = parser.getAttributeValue("", SensorConstants.LinkageKey.Lid.getValue());
        String lname = parser.getAttributeValue("", SensorConstants.LinkageKey.Lname.getValue());
        msg.setLid(lid);
        msg.setName(lname);
        // The eps, alarm and if parsers each consume events up to their own closing tag, so nested
        // i end tags never reach this loop and the first one seen here is the entry's own.
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("eps".equals(elementName)) {
                    msg.setEps(parseEps(parser));
                } else if ("alarm".equals(elementName)) {
                    msg.setAlarm(parseAlarm(parser));
                } else if ("if".equals(elementName)) {
                    msg.setIf(parseIf(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    done = true;
                }
            }
        }
        return msg;
    }

    /**
     * parse the if.
     * @param parser the xml parser
     * @return IfCondition item
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private IfCondition parseIf(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        boolean done = false;

        IfCondition msg = new IfCondition();
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                // ct holds a single oid/val pair; a later ct overwrites an earlier one, as a later
                // cs replaces the condition set.
                if ("ct".equals(elementName)) {
                    String oid = parser.getAttributeValue("", "oid");
                    String val = parser.getAttributeValue("", "val");
                    msg.setOid(oid);
                    msg.setVal(val);
                } else if ("cs".equals(elementName)) {
                    msg.setConditions(parseCondSet(parser));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("if".equals(elementName)) {
                    done = true;
                }
            }
        }
        return msg;
    }

    /**
     * parse the condition set.
     * @param parser the xml parser
     * @return ConditionList item
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private IfCondition.ConditionList parseCondSet(final XmlPullParser parser)
            throws IOException,
            XmlPullParserException {
        boolean done = false;

        IfCondition.ConditionList msg = (new IfCondition()).new ConditionList();
        ActionItem item = null;
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    // Condition items use the same ActionKey attribute set as eps items.
                    item = parseConditionAttrs(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        msg.addItem(item);
                    }
                } else if ("cs".equals(elementName)) {
                    done = true;
                }
            }
        }
        return msg;
    }

    /**
     * parse the alarm.
     * @param parser the xml parser
     * @return AlarmMessage object
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private AlarmMessage parseAlarm(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        boolean done = false;
        AlarmMessage alarm = new AlarmMessage();
        AlarmMessage.IpcInfo ipc = null;
        // The msg attribute must be read now, while the parser is still on the opening alarm tag.
        String msg = parser.getAttributeValue("", "msg");
        alarm.setMsg(msg);
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("ipc".equals(elementName)) {
                    String sn = parser.getAttributeValue("", "sn");
                    String did = parser.getAttributeValue("", "did");
                    String action = parser.getAttributeValue("", "action");
                    ipc = alarm.new IpcInfo();
                    ipc.setSn(sn);
                    ipc.setDid(did);
                    // Any action value other than alarm or view leaves the action unset.
                    if (SensorConstants.ViewMode.alarm.getValue().equals(action)) {
                        ipc.setAction(SensorConstants.ViewMode.alarm);
                    } else if (SensorConstants.ViewMode.view.getValue().equals(action)) {
                        ipc.setAction(SensorConstants.ViewMode.view);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("alarm".equals(elementName)) {
                    done = true;
                    // Only the last ipc element is kept, and it is attached when alarm closes; it
                    // is null if there was none.
                    alarm.setIpc(ipc);
                }
            }
        }
        return alarm;
    }

    /**
     * parse the action list entry.
     * @param parser the xml parser
     * @return ActionList item
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private ActionList parseEps(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        boolean done = false;

        ActionList msg = new ActionList();
        ActionItem item = null;
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    item = parseConditionAttrs(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (item != null) {
                        msg.addItem(item);
                    }
                } else if ("eps".equals(elementName)) {
                    done = true;
                }
            }
        }
        return msg;
    }

    /**
     * parse the condition attribute.
     * @param parser the xml parser
     * @return the ActionItem, or null if it has no attributes
     */
    private ActionItem parseConditionAttrs(final XmlPullParser parser) {
        boolean hasvalue = false;
        ActionItem att = new ActionItem();
        for (ScheduleConstants.ActionKey attr : ScheduleConstants.ActionKey.values()) {
            // Only emptiness is checked here, so a whitespace-only value such as "  " is kept,
            // unlike the other attribute readers.
            if (parser.getAttributeValue("", attr.getValue()) != null
                    && parser.getAttributeValue("", attr.getValue()).length() != 0) {
                att.putParam(attr.getValue(), parser.getAttributeValue("", attr.getValue()));
                hasvalue = true;
            }
        }

        // Null when none of the ActionKey attributes is present; callers skip null items.
        return hasvalue ? att : null;
    }

    @Override
    public XmlElement parse(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        return parseLinkage(parser);
    }

}
