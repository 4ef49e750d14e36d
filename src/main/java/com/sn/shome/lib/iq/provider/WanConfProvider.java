/*
 * Copies the non-empty WanField attributes of one element into a GwWanConf through addAttribute,
 * keyed by attribute name, and leaves the parser on the start tag.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.WanField;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.GwWanConf;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class WanConfProvider implements ElementParser {

	private GwWanConf parseWanConf(XmlPullParser xmlpullparser) {
        boolean flag = false;
        GwWanConf gwwanconf = new GwWanConf();
        for(Iterator<WanField> iterator = EnumSet.allOf(WanField.class).iterator(); iterator.hasNext();)
        {
            WanField wanfield = (WanField)iterator.next();
            // Values that are null or zero length are skipped, and the others are stored without
            // trimming.
            if(xmlpullparser.getAttributeValue("", wanfield.getValue()) == null || xmlpullparser.getAttributeValue("", wanfield.getValue()).length() == 0)
                continue;
            gwwanconf.addAttribute(wanfield.getValue(), xmlpullparser.getAttributeValue("", wanfield.getValue()));
            flag = true;
        }

        // With no stored attribute the result is null rather than an empty GwWanConf, and IqParser
        // adds nothing.
        if(flag)
            return gwwanconf;
        else
            return null;
    }

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) {
		return parseWanConf(xmlpullparser);
	}
}
