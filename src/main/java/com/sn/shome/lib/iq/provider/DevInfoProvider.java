/*
 * Turns the attributes of one device-information element into a DeviceInfoStanza, reading one
 * attribute per DeviceField constant, in the enum's declaration order, and storing each non-blank
 * value under that attribute's name. parse goes straight to parseDevInfoAttributes. That method
 * reads attributes only, so it leaves the parser on the element's start tag.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.DeviceField;
import com.sn.shome.lib.gateway.packet.DeviceInfoStanza;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParser;

public class DevInfoProvider implements ElementParser {

	private DeviceInfoStanza parseDevInfo(XmlPullParser xmlpullparser) {
		return parseDevInfoAttributes(xmlpullparser);
	}

	private DeviceInfoStanza parseDevInfoAttributes(XmlPullParser xmlpullparser) {
		boolean flag = false;
		DeviceInfoStanza deviceinfostanza = new DeviceInfoStanza();
		com.sn.shome.lib.gateway.GatewayKeys.DeviceField adevicefield[] = com.sn.shome.lib.gateway.GatewayKeys.DeviceField
				.values();
		int i = ((adevicefield).length);
		for (int j = ((0)); j < i; j++) {
			DeviceField devicefield = adevicefield[j];
			String value = xmlpullparser.getAttributeValue("",
					devicefield.getValue());
			// Blank and whitespace-only values count as absent, so an element whose attributes are
			// all blank yields null instead of an empty stanza.
			if (value == null || value.trim().length() == 0) {
				continue;
			}
			flag = true;
			// these two fields arrive encoded and are decoded to text
			if (devicefield == DeviceField.gwNewdescription
					|| devicefield == DeviceField.gwCapability) {
                try 
                {
                    value = new String(org.jivesoftware.smack.g.a_2.a(value));
                } 
                catch (Exception exception) 
                {
                    // If the call inside the try throws, the assignment never happens, so value
                    // keeps the raw attribute text and that text is still stored below.
                    exception.printStackTrace();
                } 
			}
			deviceinfostanza.setProperty(devicefield.getValue(), value);
		}

		if (flag) {
			return deviceinfostanza;
		} else {
			return null;
		}
	}

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) {
		return parseDevInfo(xmlpullparser);
	}

}
