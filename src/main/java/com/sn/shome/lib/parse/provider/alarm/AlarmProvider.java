/*
 * Builds an AlarmIq from a parser that sits on the alarm start tag. The alarm attributes are read
 * first, and then the parser is advanced tag by tag up to the matching alarm end tag, picking up
 * ipc children on the way.
 */
package com.sn.shome.lib.parse.provider.alarm;

import com.sn.shome.lib.parse.iq.AlarmIq;

import java.io.IOException;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlarmProvider implements b_2 {

	@Override
	public g a(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		AlarmIq alarmIq = new AlarmIq();

		// These must be read before next() moves the parser on, because getAttributeValue sees
		// only the current start tag.
		String epid = parser.getAttributeValue("", "epid");
		String lid = parser.getAttributeValue("", "lid");
		String msg = parser.getAttributeValue("", "msg");

		alarmIq.setEpid(epid);
		alarmIq.setLid(lid);
		alarmIq.setMsg(msg);

		boolean posFlag = false;
		while (!posFlag) {
			int eventType = parser.next();
			String eleName = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				// Each ipc start tag overwrites sn, did and action, so with several ipc children
				// the last one wins.
				if ("ipc".equals(eleName)) {
					String sn = parser.getAttributeValue("", "sn");
					String did = parser.getAttributeValue("", "did");
					String action = parser.getAttributeValue("", "action");
					alarmIq.setSn(sn);
					alarmIq.setDid(did);
					alarmIq.setAction(action);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Only an end tag named alarm ends the loop; end tags of children such as ipc are
				// passed over.
				if ("alarm".equals(eleName)) {
					posFlag = true;
				}
			}

		}
		return alarmIq;
	}
}
