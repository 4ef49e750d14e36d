/*
 * Serializes an empty _gwWebConf element through an XmlPullParser serializer: op when an operation
 * is set, col built from the items list, then each key and value stored by addAttribute as an
 * attribute. toXml writes into a StringWriter and returns its text, or null when any exception is
 * thrown.
 */
package com.sn.shome.lib.gateway.packet;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sn.shome.lib.gateway.GatewayKeys.WebField;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GwWebConf implements XmlElement {

	private List items;

	private Map attributes;

	private GwOperation.Action operation;
	private String namespace;

	public GwWebConf() {
		items = new ArrayList();
		operation = null;
		namespace = "nq:m-p";
		attributes = new HashMap();
	}

	public String getTagName() {
		return "_gwWebConf";
	}

	public void addAttribute(String key, String value) {

		this.attributes.put(key, value);

	}

	@Override
	public String toXml() {

		StringBuilder xml = new StringBuilder();
		StringWriter sw = new StringWriter();

		try {
			// Generate the XML by using an XmlSerializer
			XmlSerializer serializer = XmlPullParserFactory.newInstance()
					.newSerializer();
			serializer.setOutput(sw);
			serializer.startTag(null, getTagName());

			// operation
			if (operation != null) {

				// The value is the Action constant's name: add, del or mod.
				serializer.attribute(null, "op", operation.toString());

			}

			// col
			if (items.size() > 0) {

				// Values x and y build 'x&y&' in sb, and the substring drops the last character to
				// give 'x&y'.
				StringBuffer sb = new StringBuffer();
				for (WebField key : (List<WebField>) items) {

					sb.append(key.getValue()).append("&");

				}

				serializer.attribute(null, "col",
						sb.toString().substring(0, sb.length() - 1));
			}

			// attributes
			for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) attributes.entrySet()) {

				// Attributes come after op and col, in HashMap order, which may differ from the
				// order of the addAttribute calls.
				serializer.attribute(null, entry.getKey(), entry.getValue());

			}
			serializer.endTag(null, getTagName());
			serializer.endDocument();

			sw.flush();

			xml.append(sw.toString());

			return xml.toString();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only reached after a caught exception.
		return null;
	}

}
