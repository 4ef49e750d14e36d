/*
 * Copies the non-empty WebField attributes of one element into a GwWebConf through addAttribute,
 * keyed by attribute name. parse forwards through parseWebConf to parseWebConfAttributes, and the
 * parser is not advanced.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.WebField;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.GwWebConf;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class WebConfProvider implements ElementParser {

	private GwWebConf parseWebConf(XmlPullParser xmlpullparser) {
		return parseWebConfAttributes(xmlpullparser);
	}

	private GwWebConf parseWebConfAttributes(XmlPullParser xmlpullparser) {
		boolean flag = false;
		GwWebConf gwwebconf = new GwWebConf();
        for(Iterator<WebField> iterator = EnumSet.allOf(WebField.class).iterator(); iterator.hasNext();)
        {
            WebField webfield = (WebField)iterator.next();
            // null and zero-length values are skipped, while whitespace-only ones are kept as
            // received.
            if(xmlpullparser.getAttributeValue("", webfield.getValue()) == null || xmlpullparser.getAttributeValue("", webfield.getValue()).length() == 0)
                continue;
            gwwebconf.addAttribute(webfield.getValue(), xmlpullparser.getAttributeValue("", webfield.getValue()));
            flag = true;
        }

        // A GwWebConf is returned only if at least one attribute was stored; otherwise the result
        // is null, which IqParser leaves out.
        if(flag)
            return gwwebconf;
        else
            return null;
    }

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) {
		return parseWebConf(xmlpullparser);
	}
}
