package com.sn.shome.lib.xml.providers;

import java.io.IOException;

import com.sn.shome.lib.connect.extension.system.UpdateRequest;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads events up to the closing </e> tag and fills one UpdateRequest from the up elements inside
 * it. From each one it takes the version from a and a numeric level from subtype, plus a title
 * from subdev for levels 7 and 11. A later up element overwrites what an earlier one set.
 */
public class SubdeviceUpProvider implements b_2 {
    @Override
    public g a(final XmlPullParser parser) throws IOException, XmlPullParserException {
        UpdateRequest version = new UpdateRequest();
        boolean done = false;

        while (!done) {
            int eventType = parser.next();
            String elementName = parser.getName();

            if (eventType == XmlPullParser.START_TAG) {
                if (elementName.equals("up")) {
                    String newVersion = parser.getAttributeValue("", "a");
                    String subdevice = parser.getAttributeValue("", "subdev");
                    String subtype = parser.getAttributeValue("", "subtype");

                    version.setVersion(newVersion);

                    // A missing or non-numeric subtype makes Integer.valueOf throw; the exception
                    // is printed and the level stays 1.
                    int level = 1;
                    try {
                        level = Integer.valueOf(subtype);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Example: subtype="11" and subdev="x" give level 11 and title "x".
                    // subtype="61" sets only the level. subtype="3" matches no branch, so the
                    // level keeps whatever value UpdateRequest already holds.
                    if (level == 11) {
                        version.setLevel(level);
                        version.setTitle(subdevice);
                    } else if (level == 1 || level == 2 || level == 4 || level == 5 || level == 61 || level == 62 || level == 8) {
                        version.setLevel(level);
                    } else if (level == 7) {
                        version.setLevel(level);
                        version.setTitle(subdevice);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // getName is non-null on an end tag, so this comparison is evaluated only for end
                // tags. Only </e> ends the loop.
                if (elementName.equals("e")) {
                    done = true;
                }
            }
        }

        return version;
    }
}
