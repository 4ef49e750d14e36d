/*
 * Builds a MediaIdMessage from the element ending at </_niMedIdT>. The root's niDay attribute is
 * used as the media id, and each <i> child is read for LineKey attributes. The niLine text of an
 * <i> is split into a TimeRange by parseLine and added to the message as soon as it is read. The
 * <i> item itself is added at its end tag, and only when that line produced a range. The table
 * field carries the message being built from parseElement into readAttributes.
 */
package com.sn.shome.lib.comment.parser;

import com.sn.shome.lib.device.info.TimeRange;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.msg.nas.MediaIdMessage;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaIndexTableIQProvider implements ElementParser {

    /**
     * Holds the message that parseElement is building; readAttributes adds ranges to it, so it
     * must be set before any item is read, and one instance should parse one stream at a time.
     */
    MediaIdMessage table;

    /**
     * Splits a comma-separated line into fields. Field 0 is the start time and field 1 is a
     * case-insensitive type code: r maps to 1, e to 0, re or er to 2. Field 2 is a long, and field
     * 5, if present, is the duration. For example, "T,R,7" gives type 1 and value 7, with the
     * duration equal to the start time because there are only three fields. Any other code yields
     * null.
     */
    public static TimeRange parseLine(String line) {
        String array[] = line.split(",");
        TimeRange range = null;
        if (array.length >= 2 && array[1] != null) {
            long startTime= StringUtils.parseTimeToSeconds(array[0]);
            // With five or fewer fields there is no duration field, so the start time is used
            // instead.
            long duration = startTime;
            if (array.length > 5) {
                duration = StringUtils.parseTimeToSeconds(array[5]);
            }
            if (array[1].equalsIgnoreCase("r")) {
                // A missing or non-numeric field 2 throws here; the trace is printed and the
                // method returns null, so the caller drops the line.
                try {
                    range = new TimeRange(startTime, Long.valueOf(array[2]).longValue(), line,array[0], duration, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (array[1].equalsIgnoreCase(("e"))) {
                try {
                    range = new TimeRange(startTime, Long.valueOf(array[2]).longValue(), line,array[0], duration, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (array[1].equalsIgnoreCase("re") || array[1].equalsIgnoreCase(("er"))) {
                try {
                    range = new TimeRange(startTime, Long.valueOf(array[2]).longValue(), line,array[0], duration, 2);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Lines with fewer than two fields are logged and give null.
            LogUtils.debug("NiMediaIndexTableIQProvider","Unknow Value = "  + line);
        }
        return range;
    }

    private MediaIdMessage parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
        table = new MediaIdMessage();
        MediaIdMessage.Item item = null;
        // Only niDay is read from the root; its other attributes are not made into a row.
        String value = parser.getAttributeValue("", JsonKeys.LineKey.niDay.getValue());
        if (value != null && value.trim().length() > 0) {
            table.setMediaId(value);
        }
        while (done == false) {
            int eventType = parser.next();
            // Text events have a null name, which the constant-first equals calls ignore.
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
                } else if ("_niMedIdT".equals(elementName)) {
                    done = true;
                }
            }
        }
        return table;
    }

    private MediaIdMessage.Item readAttributes(XmlPullParser parser) {
        // an item only counts when its line attribute yields a time range
        boolean validTag = false;
        MediaIdMessage.Item item = new MediaIdMessage.Item();
        // Any exception inside the scan stops it early; attributes already set stay on the item,
        // and validTag keeps its current value.
        try {
            for (JsonKeys.LineKey  key : JsonKeys.LineKey.values()) {
                String value = parser.getAttributeValue("", key.getValue());
                if (value != null && value.trim().length() != 0) {
                    // Every non-blank attribute is copied onto the item, even when niLine later
                    // fails to parse.
                    item.setAttribute(key.getValue(), value);
                    if (key == JsonKeys.LineKey.niLine) {
                        TimeRange range = parseLine(value);
                        if (range != null) {
                            validTag = true;
                            // The range goes into the table right away, before and independently
                            // of the item being added at </i>.
                            table.addMediaItem(range);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return validTag ? item : null;
    }

    @Override
    public XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        return parseElement(parser);
    }
}
