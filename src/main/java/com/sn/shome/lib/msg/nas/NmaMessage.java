/*
 * Holds a flat set of string attributes and writes them as one childless _niNma XML tag.
 * setAttribute fills the map, and each getter reads one key from it, that key being the getValue
 * string of a JsonKeys.UrlKey constant. toXml writes the optional op and col attributes followed
 * by every map entry, and changes no state.
 */
package com.sn.shome.lib.msg.nas;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NmaMessage implements XmlElement{

	private List items = new ArrayList();
	private GwOperation.Action op = null;
	/**
	 * Shared by setAttribute, the getters and toXml; as a HashMap, a repeated key keeps its last
	 * value and output order follows hashing.
	 */
	private Map attributes = new HashMap();

	public void setAttribute(String key, String value) {  
		this.attributes.put(key, value);  
	}  

	public String tagName() {
		return "_niNma";

	}
	
	/**
	 * Looks up the niMap key; like the getters below, returns null when the key was never set.
	 */
	public String getMap(){
		return !attributes.containsKey(JsonKeys.UrlKey.niMap.getValue()) ? null : (String)attributes.get(JsonKeys.UrlKey.niMap.getValue());
	}
	
	public String getIdlUrl(){
		return !attributes.containsKey(JsonKeys.UrlKey.niIdlUrl.getValue()) ? null : (String)attributes.get(JsonKeys.UrlKey.niIdlUrl.getValue());
	}

	public String getImlUrl(){
		return !attributes.containsKey(JsonKeys.UrlKey.niImlUrl.getValue()) ? null : (String)attributes.get(JsonKeys.UrlKey.niImlUrl.getValue());
	}
	
	public String getMslUrl(){
		return !attributes.containsKey(JsonKeys.UrlKey.niMslUrl.getValue()) ? null : (String)attributes.get(JsonKeys.UrlKey.niMslUrl.getValue());
	}
	
	/**
	 * Returns the stored text as is, with no conversion to a boolean.
	 */
	public String getIsBehindNat(){
		return !attributes.containsKey(JsonKeys.UrlKey.niIsBehindNat.getValue()) ? null : (String)attributes.get(JsonKeys.UrlKey.niIsBehindNat.getValue());
	}

	/**
	 * Returns the tag text without an XML declaration, or null after printing the stack trace when
	 * serialisation fails or a map value is not a String.
	 */
	@Override
	public String toXml() {   
		StringBuilder xml = new StringBuilder();
		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();

			serializer.setOutput(writer);

			serializer.startTag(null, tagName());

			// op
			if (null != op)
				serializer.attribute(null, "op", this.op.toString());

			// col
			if (items.size() > 0) {
				StringBuffer cols = new StringBuffer();
				for(Iterator iterator = items.iterator();iterator.hasNext();){
					JsonKeys.UrlKey key = (JsonKeys.UrlKey)iterator.next();
					cols.append(key.getValue()).append("&");
				}
				// Joins key values with ampersands and drops the last one, so values u and v give
				// u&v.
				serializer.attribute(null, "col",cols.toString().substring(0, cols.length() - 1));
			}

			// attributes
			for (Iterator iterator = attributes.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
			}

			serializer.endTag(null, tagName());
			serializer.endDocument();

			writer.flush();
			return xml.append(writer.toString()).toString();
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
		return null;

	}
}
