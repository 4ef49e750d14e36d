/*
 * Reads the current tag's a, Now and Name attributes into a DevinfoIq without advancing the
 * parser. The child it sets pairs a with either Now or Name.
 */
package com.sn.shome.lib.parse.provider.device;

import com.sn.shome.lib.g.a.iq.DevinfoIq;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

public class NameItemProvider implements b_2 {

	@Override
	public g a(XmlPullParser parser) {

		DevinfoIq deviceResultInfo = new DevinfoIq();

		String did = parser.getAttributeValue("", "a");
		String time = parser.getAttributeValue("", "Now");
		String name = parser.getAttributeValue("", "Name");

		// a non-empty "Now" wins over "Name"
		if (time != null && time.length() > 0) {
			deviceResultInfo.setChild(new DevinfoIq.SwTimeDevinf(did,
					time));
		} else if (name != null && name.length() > 0) {
			deviceResultInfo.setChild(new DevinfoIq.SwNameDevinf(did,
					name));
		}

		// When Now and Name are both missing or empty, no child is set, but the DevinfoIq is still
		// returned rather than null.
		return deviceResultInfo;
	}

}
