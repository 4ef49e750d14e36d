/*
 * Fills a PrivateDataIq by advancing the parser until the _pivatedata_conf end tag. The loop calls
 * next() before it looks at a tag, so unid, dnid and resid are read only from a _pivatedata_conf
 * start tag that is reached after the current position, and obj and time are read from i start
 * tags.
 */
package com.sn.shome.lib.parse.provider.alarm;

import com.sn.shome.lib.parse.iq.PrivateDataIq;

import java.io.IOException;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PrivateDataProvider implements b_2 {

	@Override
	public g a(XmlPullParser parser)
			throws IOException, XmlPullParserException {

		PrivateDataIq privateDataIq = new PrivateDataIq();

		boolean posFlag = false;
		// If no _pivatedata_conf start tag is reached, unid, dnid and resid are never set and stay
		// null in the result.
		String unid;
		String dnid = null;
		String resid = null;
		while (!posFlag) {
			int eventType = parser.next();
			String eleName = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {

				if ("_pivatedata_conf".equals(eleName)) {
					unid = parser.getAttributeValue("", "unid");
					dnid = parser.getAttributeValue("", "dnid");
					resid = parser.getAttributeValue("", "resid");
					privateDataIq.setUnid(unid);
					privateDataIq.setDnid(dnid);
					privateDataIq.setResid(resid);
				}else if ("i".equals(eleName)) {
					String obj = parser.getAttributeValue("", "obj");
					String time = parser.getAttributeValue("", "time");
                    	privateDataIq.setObj(obj);
                    	privateDataIq.setTime(time);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if ("_pivatedata_conf".equals(eleName)) {
					posFlag = true;
				}
			}
		}

		return privateDataIq;
	}

}
