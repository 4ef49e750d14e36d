/*
 * Serializes one empty _niSnap element whose attributes are an optional op, a col list joined from
 * DidKey values, and every pair stored through putAttribute. toXml builds a fresh string on each
 * call and returns null if serialization throws.
 */
package com.sn.shome.lib.msg.nas;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NiSnapMessage implements XmlElement {

	/**
	 * Each element must be a JsonKeys.DidKey, since toXml casts it to read its value.
	 */
	private List items = new ArrayList();

	private GwOperation.Action operation = null;
	
	/**
	 * A HashMap, so the extra attributes come out in no fixed order.
	 */
	private Map attributes = new HashMap();

	public String tagName(){
		return "_niSnap";
	}
	
	public void putAttribute(String key, String value){
		attributes.put(key, value);
	}

	@Override
	public String toXml() {

		String xml = null;

		StringBuilder xmlBuilder = new StringBuilder();
		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(writer);
			serializer.startTag(null, tagName());
			if (operation != null) {
				serializer.attribute(null, "op", operation.toString());
			}
			if (items.size() > 0){
				StringBuffer fields = new StringBuffer();
				Iterator iter = items.iterator();
				while (iter.hasNext()) {
					JsonKeys.DidKey k = (JsonKeys.DidKey)iter.next();
					fields.append(k.getValue()).append("&");
				}
				// Drops the trailing "&", so keys with values a, b and c give the value a&b&c,
				// which the serializer escapes to a&amp;b&amp;c; the size check above keeps
				// substring away from an empty buffer.
				serializer.attribute(null, "col", fields.toString().substring(0,fields.length() - 1));
			}
			Set set = attributes.entrySet();
			Iterator iter = set.iterator();
			while(iter.hasNext()){
				Map.Entry entry = (Map.Entry)iter.next();
				serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
			}
			serializer.endTag(null, tagName());
			serializer.endDocument();
			writer.flush();

			xml = xmlBuilder.append(writer.toString()).toString();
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
		return xml;
	}
}
