/*
 * Builds one DeviceInfo item from the current tag's attributes without advancing the parser. A
 * non-blank op other than "null" gives an OperationItem whose value is op. With op absent, Acts
 * and Opts together give a PropertyItem. Any other combination is logged and yields null, so
 * callers must handle a null result.
 */
package com.sn.shome.lib.parse.provider.device;

import com.sn.shome.lib.g.a.iq.DeviceInfo;
import com.sn.shome.lib.g.a.iq.DeviceInfo.OperationItem;
import com.sn.shome.lib.g.a.iq.DeviceInfo.PropertyItem;
import com.sn.shome.lib.utils.LogUtils;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

public class LinkageProvider implements b_2 {

	@Override
	public g a(XmlPullParser parser) {

		// adjust is only the outer instance used to create the inner item classes; it is never
		// returned.
		DeviceInfo adjust = new DeviceInfo();

		String lName = parser.getAttributeValue("", "LName");
		String lid = parser.getAttributeValue("", "LId");
		String actor = parser.getAttributeValue("", "a");
		String op = parser.getAttributeValue("", "op");
		String opValue = parser.getAttributeValue("", "Opts");
		String opName = parser.getAttributeValue("", "Acts");

		if (op != null && op.trim().length() > 0 && !op.equals("null")) {
			OperationItem deviceItem = adjust.new OperationItem();
			deviceItem.setActor(actor);
			deviceItem.setLid(lid);
			deviceItem.setLName(lName);
			deviceItem.setValue(op);

			return deviceItem;
		} else if (op == null && opName != null && opValue != null) {
			PropertyItem deviceItem = adjust.new PropertyItem();
			deviceItem.setActor(actor);
			deviceItem.setLid(lid);
			deviceItem.setLName(lName);
			deviceItem.setName(opName);
			deviceItem.setValue(opValue);

			return deviceItem;
		} else {
			// The log shows op, LName, LId and a but not Opts or Acts, the attributes the
			// PropertyItem branch checks.
			LogUtils.verbose("_swSensorT", "Parse message Error: op = " + op
					+ "; name = " + lName + "; lid = " + lid + "; actor = "
					+ actor);
		}

		return null;
	}

}
