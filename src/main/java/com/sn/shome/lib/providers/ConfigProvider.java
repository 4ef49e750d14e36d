/*
 * Reads conf and i elements into one PrivateDataIq, stopping at the closing q element. The conf
 * start tag creates the result from its unid and dnid attributes. Each i start tag builds a
 * PrivateDataItem bound to that result, with its time attribute stored as extra. When conf closes,
 * the collected items are sorted with TimeComparator and only the last one is kept on the result.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sn.shome.lib.iq.PrivateDataIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigProvider implements org.jivesoftware.smack.d.a_2 {
    @Override
    public d a(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<PrivateDataIq.PrivateDataItem> items = new ArrayList<PrivateDataIq.PrivateDataItem>();
        boolean done = false;
        PrivateDataIq config = null;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("conf")) {
                    // Attributes are read with an empty namespace; an absent attribute yields null
                    // here rather than an exception.
                    String uniqueId = parser.getAttributeValue("", "unid");
                    String destinyId = parser.getAttributeValue("", "dnid");
                    config = new PrivateDataIq(uniqueId, destinyId, null);

                } else if (parser.getName().equals("i")) {
                    String id = parser.getAttributeValue("", "obj");
                    String dataType = parser.getAttributeValue("", "data");
                    String time = parser.getAttributeValue("", "time");
                    // Creating the inner item needs config, so a conf start tag must come before
                    // any i element.
                    PrivateDataIq.PrivateDataItem item = config.new PrivateDataItem(id, dataType);
                    item.setExtra(time);

                    items.add(item);
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("conf")) {
                    if (items.size() > 0) {
                        // sorted by time, so the last entry is the newest one
                        try{
                            // A failure while sorting, such as a ClassCastException from the
                            // comparator, is only printed; parsing continues and the last list
                            // element is still taken below.
                            Collections.sort(items,new TimeComparator());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // Example: times "0900", "1130" and "1015" sort to 0900, 1015, 1130, so
                        // the 1130 item is the one set.
                        config.setItem(items.get(items.size()-1));
                    }
                } else if (parser.getName().equals("q")) {
                    done = true;
                }
            }
        }

        return config;
    }

}
