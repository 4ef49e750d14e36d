package com.sn.shome.lib.xmpp.provider.linkage;

import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.linkage.SensorMessage;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * to parse the sensor document for the sensor report xml extension.
 */
public class SensorParser implements ElementParser {

    /**
     * parse the report sensors xml.
     * @param parser the xml parser
     * @return the report message element
     * @throws IOException         - if parse error happened
     * @throws XmlPullParserException    - if parse error happened
     */
    private SensorMessage parseSensors(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        boolean done = false;
        SensorMessage msg = new SensorMessage();
        // The element the parser starts on is read first, so sensor fields on the opening tag
        // itself yield an entry without any nested i.
        SensorMessage.SensorEntry entry = parseSensorEntry(parser);
        if (entry != null) {
            msg.addSensors(entry);
        }

        // Each later i with a value adds an entry; reading stops at the closing _shSensorT
        // element.
        while (!done) {
            final int eventType = parser.next();
            final String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if ("i".equals(elementName)) {
                    entry = parseSensorEntry(parser);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("i".equals(elementName)) {
                    if (entry != null) {
                        msg.addSensors(entry);
                    }
                } else if ("_shSensorT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return msg;
    }

    /**
     * parse the sensor attributes.
     * @param parser the xml parser
     * @return SensorEntry, or null if it has no attributes
     */
    private SensorMessage.SensorEntry parseSensorEntry(final XmlPullParser parser) {
        String value = null;
        boolean hasvalue = false;
        SensorMessage msg = new SensorMessage();
        SensorMessage.SensorEntry entry = msg.new SensorEntry();
        // Only SensorField names are read, and whitespace-only values count as missing.
        for (SensorConstants.SensorField attr : SensorConstants.SensorField.values()) {
            value = parser.getAttributeValue("", attr.getValue());
            if (value != null && value.trim().length() != 0) {
                entry.putAttribute(attr.getValue(), value);
                hasvalue = true;
            }
        }

        return hasvalue ? entry : null;
    }

    @Override
    public XmlElement parse(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        return parseSensors(parser);
    }

}
