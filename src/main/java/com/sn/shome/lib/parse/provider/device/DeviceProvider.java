/*
 * Maps the current tag's attributes to one SensorItem subtype without advancing the parser. Every
 * branch copies Did into the value, Name into the sensor type, a into the id and Dtype into the
 * state, and adds only the fields its own type needs.
 */
package com.sn.shome.lib.parse.provider.device;

import com.sn.shome.lib.g.a.iq.SensorItem;
import com.sn.shome.lib.g.a.iq.SensorItem.SensorPropItem;
import com.sn.shome.lib.g.a.iq.SensorItem.SensorSettingItem;

import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

public class DeviceProvider implements b_2 {

	@Override
	public g a(XmlPullParser parser) {

		// deviceItem is never returned; it serves only as the outer instance from which the inner
		// item classes are created.
		SensorItem deviceItem = new SensorItem();

		String didValue = parser.getAttributeValue("", "Did");
		String name = parser.getAttributeValue("", "Name");
		String dtype = parser.getAttributeValue("", "Dtype");
		String defValue = parser.getAttributeValue("", "Def");
		String op = parser.getAttributeValue("", "op");
		String level = parser.getAttributeValue("", "Value");
		String id = parser.getAttributeValue("", "a");
		String label = parser.getAttributeValue("", "Acts");

		SensorItem baseDev;

		// the item type follows from the first of "Def", "op", "Value" that is set
		if (defValue != null && !defValue.equals("null")) {
			// For example, Def="1" together with op="2" still gives a SensorPropItem, because Def
			// is checked first; op is then ignored.
			baseDev = deviceItem.new SensorPropItem();
			baseDev.setValue(didValue);
			baseDev.setSensorType(name);
			baseDev.setId(id);
			baseDev.setState(dtype);
			((SensorPropItem) baseDev).setSwitchState(defValue);

		} else if (op != null && !op.equals("null")) {
			// Reached only when Def is missing or is the literal string "null"; the item gets just
			// the four shared fields.
			baseDev = deviceItem.new SensorOpItem();
			baseDev.setValue(didValue);
			baseDev.setSensorType(name);
			baseDev.setId(id);
			baseDev.setState(dtype);

		} else if (level != null && !level.equals("null")) {
			// Value becomes the level and Acts the label; Acts is read in this branch only.
			baseDev = deviceItem.new SensorSettingItem();
			baseDev.setValue(didValue);
			baseDev.setSensorType(name);
			baseDev.setState(dtype);
			baseDev.setId(id);
			((SensorSettingItem) baseDev).setLevel(level);
			((SensorSettingItem) baseDev).setLabel(label);

		} else {
			// Reached when Def, op and Value are all missing or "null"; unlike the first branch,
			// no switch state is set.
			baseDev = deviceItem.new SensorPropItem();
			baseDev.setValue(didValue);
			baseDev.setSensorType(name);
			baseDev.setId(id);
			baseDev.setState(dtype);
		}

		return baseDev;
	}

}
