/*
 * Reads a Wi-Fi list element into a WifiTableStanza of WifiEntry rows, one per child i element. It
 * adds one more row from the outer element's own attributes when that element has any.
 * parseWifiList walks events up to the end tag named _gwDwifiT. parseWifiItem copies the non-empty
 * SsidKey attributes of the current element.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.SsidKey;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.WifiTableStanza;
import com.sn.shome.lib.gateway.packet.WifiTableStanza.WifiEntry;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WifiProvider implements ElementParser {
	/**
	 * This list is created once per provider, so every parse call adds entries to this same
	 * instance and returns it.
	 */
	WifiTableStanza wifiList = new WifiTableStanza();

	private WifiTableStanza parseWifiList(XmlPullParser xmlpullparser)
			throws IOException, XmlPullParserException {
		WifiEntry wifientry1 = parseWifiItem(xmlpullparser);
		if (wifientry1 != null)
			wifiList.addEntry(wifientry1);
		WifiEntry wifientry = wifientry1;
		boolean flag = false;
		while (!flag) {
			int i = xmlpullparser.next();
			String s = xmlpullparser.getName();
			// An entry is parsed at an i start tag and added at its end tag. An i with no
			// non-empty SsidKey attribute gives null and adds nothing.
			if (i == 2) {
				if (("i".equals(s)))
					wifientry = parseWifiItem(xmlpullparser);
			} else if (i == 3) {
				if (("i".equals(s))) {
					if (wifientry != null)
						wifiList.addEntry(wifientry);
				} else if (("_gwDwifiT".equals(s)))
					flag = true;
			}
		}
		return wifiList;
	}

	private WifiEntry parseWifiItem(XmlPullParser xmlpullparser) {
		boolean flag = false;
		WifiEntry wifientry = wifiList.new WifiEntry();
		for (Iterator<SsidKey> iterator = EnumSet.allOf(SsidKey.class).iterator(); iterator
				.hasNext();) {
			SsidKey ssidkey = (iterator.next());
			if (xmlpullparser.getAttributeValue("", ssidkey.getValue()) == null
					|| xmlpullparser.getAttributeValue("", ssidkey.getValue())
							.length() == 0)
				continue;
			wifientry.setValue(ssidkey.getValue(),
					xmlpullparser.getAttributeValue("", ssidkey.getValue()));
			flag = true;
		}

		if (flag)
			return wifientry;
		else
			return null;
	}

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		return parseWifiList(xmlpullparser);
	}
}
