/*
 * Writes one empty _niDisk XML element: an op attribute when an operation is set, a col attribute
 * from the SpaceKey list, then every pair stored through addAttribute. The serializer writes into
 * a StringWriter whose text becomes the result; any exception is caught, printed and turns the
 * result into null.
 */
package com.sn.shome.lib.msg.nas;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sn.shome.lib.discovery.JsonKeys.SpaceKey;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NiDisk implements XmlElement {

	/**
	 * SpaceKey values joined into col.
	 */
	private List files;
	private GwOperation.Action operation;
	private Map attributes;

	public NiDisk() {

		this.files = new ArrayList();
		this.operation = null;
		this.attributes = new HashMap();

	}

	public String getTagName() {

		return "_niDisk";

	}

	/**
	 * Stores one attribute; a repeated key overwrites its earlier value.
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
			if (files.size() > 0) {

				// For keys with values a and b, sb ends as 'a&b&' and the substring trims it to
				// 'a&b'.
				StringBuffer sb = new StringBuffer();
				for (SpaceKey key : (List<SpaceKey>) files) {

					sb.append(key.getValue()).append("&");

				}

				serializer.attribute(null, "col",
						sb.toString().substring(0, sb.length() - 1));
			}

			// attributes
			for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) attributes.entrySet()) {

				// Emitted in HashMap iteration order, which can differ from the order of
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

		// Only reached on a caught exception.
		return null;
	}

}
