/*
 * Turns an eps element into an EpsIq that holds one ActionItem for each usable i child. The parser
 * is advanced from its current position. At each i start tag, parseInfo copies the attributes
 * whose names are ActionKey values, and at the matching i end tag the item is added unless it is
 * null. The eps end tag ends parsing.
 */
package com.sn.shome.lib.parse.provider.alarm;

import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.gateway2.ScheduleConstants.ActionKey;
import com.sn.shome.lib.parse.iq.EpsIq;

import java.io.IOException;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EpsProvider implements b_2 {

	// returns null when the element carries none of the known keys
	private ActionItem parseInfo(XmlPullParser parser) {
		boolean hasValue = false;
		ActionItem actionItem = new ActionItem();
		for (ActionKey epsKey : ActionKey.values()) {
			String value = parser.getAttributeValue("", epsKey.getValue());
			// A blank value such as "  " is skipped. An i whose known attributes are all blank
			// therefore yields null and is left out.
			if (value != null && value.trim().length() != 0) {
				actionItem.putParam(epsKey.getValue(), value);
				hasValue = true;
			}
		}
		if (hasValue) {
			return actionItem;
		}
		return null;
	}

	@Override
	public g a(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		EpsIq epsIq = new EpsIq();
		boolean posFlag = false;
		// Carries the item from an i start tag to its end tag. Each i start tag replaces it, so a
		// null from parseInfo keeps that i out of the list instead of adding the previous item
		// again.
		ActionItem actionItem = null;
		while (!posFlag) {
			int eventType = parser.next();
			String eleName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if ("i".equals(eleName)) {
					actionItem = parseInfo(parser);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("i".equals(eleName)) {
					if (actionItem != null) {
						epsIq.addInfo(actionItem);
					}
				} else if ("eps".equals(eleName)) {
					posFlag = true;
				}
			}
		}
		return epsIq;
	}
}
