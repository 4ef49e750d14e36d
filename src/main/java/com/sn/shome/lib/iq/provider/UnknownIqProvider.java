/*
 * Fallback ElementParser whose parse always returns null, so IqParser drops elements it has no
 * parser for without consuming events.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParser;

class UnknownIqProvider implements ElementParser {

	final IqParser iqParser;

	UnknownIqProvider(IqParser iqparser) {
		iqParser = iqparser;
	}

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) {
		return null;
	}
}
