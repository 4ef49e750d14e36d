/*
 * Builds one empty _gwWanConf XML element: an optional op attribute, a col attribute naming the
 * fields added through addItem, then one attribute for each pair given to addAttribute. The same
 * attribute map backs getAttributes and the two IP getters, so values put into it can be read back
 * by field key. Serialization errors are printed and turn into a null result.
 */
package com.sn.shome.lib.gateway.packet;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sn.shome.lib.gateway.GatewayKeys.WanField;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GwWanConf implements XmlElement {

	private List items;

	private Map attributes;

	private GwOperation.Action operation;
	private String namespace;

	public GwWanConf() {
		items = new ArrayList();
		operation = null;
		namespace = "nq:m-p";
		attributes = new HashMap();
	}

	public String getTagName() {
		return "_gwWanConf";
	}

	/**
	 * Fields keep their call order in col, and a field added twice appears twice.
	 */
	public void addItem(WanField item) {

		items.add(item);

	}

	public void addAttribute(String key, String value) {

		this.attributes.put(key, value);

	}

	public Map getAttributes() {

		return this.attributes;

	}

	public String getWanIpAddress() {

		return (String) this.attributes.get(WanField.gwWanIPAddr.getValue());

	}

	public String getExtIp() {
		return (String) this.attributes.get(WanField.gwExtIp.getValue());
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

				serializer.attribute(null, "op", operation.toString());

			}

			// col
			if (items.size() > 0) {

				// Each field value is followed by '&' and the last '&' is cut off, so values a and
				// b give col="a&b"; the size check above keeps sb non-empty here.
				StringBuffer sb = new StringBuffer();
				for (WanField key : (List<WanField>) items) {

					sb.append(key.getValue()).append("&");

				}

				serializer.attribute(null, "col",
						sb.toString().substring(0, sb.length() - 1));
			}

			// attributes
			for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) attributes.entrySet()) {

				// HashMap gives no fixed order, so attribute order in the output may differ from
				// insertion order.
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

		// Reached only when an exception was caught above.
		return null;
	}

}
