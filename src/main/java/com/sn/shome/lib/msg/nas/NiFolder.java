/*
 * Turns its state into a single empty _niFolder element: op when an operation is set, col from
 * StorageKey values in the folders list, and each pair stored through addAttribute. toXml builds a
 * new serializer over a StringWriter on every call and returns the written text, or null once an
 * exception has been caught and printed.
 */
package com.sn.shome.lib.msg.nas;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sn.shome.lib.discovery.JsonKeys.StorageKey;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NiFolder implements XmlElement {

	/**
	 * StorageKey values used to build col.
	 */
	private List folders;
	private GwOperation.Action operation;
	private Map attributes;

	public NiFolder() {

		this.folders = new ArrayList();
		this.operation = null;
		this.attributes = new HashMap();

	}

	public String getTagName() {

		return "_niFolder";

	}

	/**
	 * One value per key: putting a key again replaces it.
	 */
	public void addAttribute(String key, String value) {

		this.attributes.put(key, value);

	}

	@Override
	public String toXml() {

		StringBuilder xml = new StringBuilder();
		StringWriter sw = new StringWriter();

		try {
			// Generate the XML by using an XmlSerializer
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(sw);
			serializer.startTag(null, getTagName());

			// operation
			if (operation != null) {

				serializer.attribute(null, "op", operation.toString());

			}

			// col
			if (folders.size() > 0) {

				// Keys with values a and b give 'a&b&', trimmed by the substring to 'a&b'.
				StringBuffer sb = new StringBuffer();
				for (StorageKey key : (List<StorageKey>) folders) {

					sb.append(key.getValue()).append("&");

				}

				serializer.attribute(null, "col",
						sb.toString().substring(0, sb.length() - 1));
			}

			// attributes
			for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) attributes.entrySet()) {

				// Attribute order follows HashMap iteration, which need not match the order of
				// addAttribute calls.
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

		// Reached only when an exception was caught.
		return null;
	}

}
