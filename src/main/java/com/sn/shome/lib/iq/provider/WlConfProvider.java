/*
 * Copies the non-empty WifiField attributes of one element into a GwWlConf through addAttribute,
 * keyed by attribute name, and leaves the parser on that start tag.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.WifiField;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.GwWlConf;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class WlConfProvider implements ElementParser {

	private GwWlConf parseWlConf(XmlPullParser xmlpullparser) {
        boolean flag = false;
        GwWlConf gwwlconf = new GwWlConf();
        for(Iterator<WifiField> iterator = EnumSet.allOf(WifiField.class).iterator(); iterator.hasNext();)
        {
            WifiField wififield = (WifiField)iterator.next();
            // Only null and zero-length values are skipped, so whitespace-only values are stored
            // as received.
            if(xmlpullparser.getAttributeValue("", wififield.getValue()) == null || xmlpullparser.getAttributeValue("", wififield.getValue()).length() == 0)
                continue;
            gwwlconf.addAttribute(wififield.getValue(), xmlpullparser.getAttributeValue("", wififield.getValue()));
            flag = true;
        }

        // null is returned when no WifiField attribute was present, and IqParser then adds nothing
        // for the element.
        if(flag)
            return gwwlconf;
        else
            return null;
    }

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) {
		return parseWlConf(xmlpullparser);
	}
}
