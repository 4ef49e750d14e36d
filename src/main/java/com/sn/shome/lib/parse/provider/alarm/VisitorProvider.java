/*
 * Reads a visitor element into a VisitorIq. Because next() is called before each check, the
 * attributes are taken only from a visitor start tag that comes after the parser's current
 * position. The first visitor end tag ends parsing.
 */
package com.sn.shome.lib.parse.provider.alarm;

import com.sn.shome.lib.parse.iq.VisitorIq;

import java.io.IOException;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VisitorProvider implements b_2 {

	@Override
	public g a(XmlPullParser parser)
			throws IOException, XmlPullParserException {

		VisitorIq visitorIq = new VisitorIq();

		boolean posFlag = false;
		String location = null;
		String roomId=null;
		String imgPath=null;
		
		while (!posFlag) {
			int eventType = parser.next();
			String eleName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {

				// The attribute names are lower case (roomid, imgpath). A second visitor start tag
				// before the end tag would overwrite all three values.
				if ("visitor".equals(eleName)) {
					location = parser.getAttributeValue("", "location");
					roomId = parser.getAttributeValue("", "roomid");
					imgPath = parser.getAttributeValue("", "imgpath");
					visitorIq.setLocation(location);
					visitorIq.setRoomId(roomId);
					visitorIq.setImgPath(imgPath);
				}

			} else if (eventType == XmlPullParser.END_TAG) {

				if ("visitor".equals(eleName)) {
					posFlag = true;
				}

			}
		}
		return visitorIq;
	}

}
