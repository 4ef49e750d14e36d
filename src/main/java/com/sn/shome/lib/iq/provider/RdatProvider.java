/*
 * Reads a route-data list element into a RouteDataStanza. Bid and Mac come from the outer
 * element's attributes, and each child i element becomes a RouteEntry built from its DataField
 * attributes. parseRdat walks pull events from the outer start tag to the matching end tag named
 * _gwRdatT. parseRdatItem reads one element's attributes without moving the parser.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.DataField;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.RouteDataStanza;
import com.sn.shome.lib.gateway.packet.RouteDataStanza.RouteEntry;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RdatProvider implements ElementParser {

	private RouteDataStanza parseRdat(XmlPullParser xmlpullparser)
			throws IOException, XmlPullParserException {
		RouteDataStanza routedatastanza = new RouteDataStanza();
		routedatastanza.setBid(xmlpullparser.getAttributeValue("", "Bid"));
		routedatastanza.setMac(xmlpullparser.getAttributeValue("", "Mac"));
		com.sn.shome.lib.gateway.packet.RouteDataStanza.RouteEntry routedataitem1 = parseRdatItem(xmlpullparser);

		RouteEntry routedataitem = routedataitem1;
		boolean flag = false;
		while (!flag) {
			int i = xmlpullparser.next();
			String s = xmlpullparser.getName();
			// 2 and 3 are the XmlPullParser START_TAG and END_TAG codes. An entry is parsed at its
			// i start tag and added at its end tag, and an i whose attributes are all empty gives
			// null and is not added.
			if (i == 2) {
				if (("i".equals(s)))
					routedataitem =  parseRdatItem(xmlpullparser);
			} else if (i == 3)
				if ("i".equals(s)) {
					if (routedataitem != null)
						routedatastanza.addEntry(routedataitem);
				} else if ("_gwRdatT".equals(s))
					flag = true;
		}

		return routedatastanza;
	}

	private RouteEntry parseRdatItem(XmlPullParser xmlpullparser) {
		boolean flag = false;
        RouteEntry routedataitem = new RouteEntry();
        for(Iterator<DataField> iterator = EnumSet.allOf(DataField.class).iterator(); iterator.hasNext();)
        {
            DataField rdatfield = (DataField)iterator.next();
            String s = xmlpullparser.getAttributeValue("", rdatfield.getValue());
            // The literal text "null" is treated the same as a missing attribute.
            if(s == null || s.trim().length() == 0 || s.equals("null"))
                continue;
            flag = true;
            // title and url arrive encoded; the charset named by dataCode is used when present
            if(rdatfield == DataField.dataTitle || rdatfield == DataField.dataUrl)
                try
                {
                    // EnumSet iterates in declaration order, so dataCode is found here only when
                    // it is declared before the field being converted; otherwise the platform
                    // default charset is used.
                    String s1 = routedataitem.getValue(DataField.dataCode.getValue());
                    if(s1 != null)
                        try
                        {
                            // The charset name is lowercased before lookup, and a name the
                            // platform does not support falls back to the default charset in the
                            // catch below.
                            s = new String(org.jivesoftware.smack.g.a_2.a(s), String.valueOf(s1.toLowerCase()));
                        }
                        catch(UnsupportedEncodingException unsupportedencodingexception)
                        {
                            unsupportedencodingexception.printStackTrace();
                            s = new String(org.jivesoftware.smack.g.a_2.a(s));
                        }
                    else
                        s = new String(org.jivesoftware.smack.g.a_2.a(s));
                }
                catch(Exception exception)
                {
                    // If the conversion throws, s keeps the text as received, which is then
                    // trimmed and stored like any other value.
                    exception.printStackTrace();
                }
            routedataitem.setValue(rdatfield.getValue(), s.trim());
        }

        if(flag)
            return routedataitem;
        else
            return null;
	}

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		return parseRdat(xmlpullparser);
	}
}
