/*
 * Copies the non-empty attributes of one system-information element into a SysInfoStanza, reading
 * one attribute per BindField constant and storing it under that attribute's name. The parser
 * stays on the element's start tag.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.BindField;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.SysInfoStanza;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class SysinfoProvider implements ElementParser {

	private SysInfoStanza parseSysinfo(XmlPullParser xmlpullparser) {
		return parseSysinfoAttributes(xmlpullparser);
	}

	private SysInfoStanza parseSysinfoAttributes(XmlPullParser xmlpullparser) {
		SysInfoStanza dev = new SysInfoStanza();
		boolean flag = false;
        for(Iterator<BindField> iterator = EnumSet.allOf(BindField.class).iterator(); iterator.hasNext();)
        {
            BindField bindfield = (BindField)iterator.next();
            // A value is skipped only when it is null or zero length, so whitespace-only values
            // are stored untrimmed.
            if(xmlpullparser.getAttributeValue("", bindfield.getValue()) == null || xmlpullparser.getAttributeValue("", bindfield.getValue()).length() == 0)
                continue;
            dev.setProperty(bindfield.getValue(), xmlpullparser.getAttributeValue("", bindfield.getValue()));
            flag = true;
        }

		// null signals that none of the BindField attributes was present, and IqParser then adds
		// nothing.
		if (flag) {
			return dev;
		} else {
			return null;
		}
	}

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) {
		return parseSysinfo(xmlpullparser);
	}
}
