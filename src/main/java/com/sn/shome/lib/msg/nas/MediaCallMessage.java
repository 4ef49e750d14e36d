/*
 * Turns a list of Item records into one XML string rooted at _niMedCalT. Callers build Items with
 * setAttribute, add them with addEntry, then call toXml. toXml writes the op and col attributes
 * when present and then the entries. A single entry's pairs are placed on the root tag; any other
 * count puts each entry in its own <i> element. Unlike most messages in this package it carries no
 * root attribute map.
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

public class MediaCallMessage implements XmlElement {

	/**
	 * Record keys for the col attribute; toXml casts each element to JsonKeys.RecordKey.
	 */
	private List items = new ArrayList();
	private GwOperation.Action op = null;
	private List entries = new ArrayList();
	
	/**
	 * Holds one entry's attribute pairs in a HashMap, so their output order is the map's hash
	 * order.
	 */
	public static class Item {
		
		private Map attributes = new HashMap();
		
		public void setAttribute(String key, String value) {
			this.attributes.put(key, value);
		}
	}
	
	
	public String tagName() {
		return "_niMedCalT";

	}
	
	public void addEntry(Item item){
		entries.add(item);
	}

	/**
	 * Gives back the serialised text without an XML declaration, or null after printing the stack
	 * trace when the serializer or a cast throws.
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
		if (null != op){
			serializer.attribute(null, "op", this.op.toString());
		}
		
		// col
		if (items.size() > 0) {
			StringBuffer cols = new StringBuffer();
			for(Iterator iterator = items.iterator();iterator.hasNext();){
				JsonKeys.RecordKey key = (JsonKeys.RecordKey)iterator.next();
				cols.append(key.getValue()).append("&");
			}
			// Trims the trailing ampersand, so keys with values x, y and z yield x&y&z.
			serializer.attribute(null, "col", cols.toString().substring(0,cols.length() - 1));
		}
		
		// Format type in <i> </i>
		if (entries.size() == 1) {
			Item rItem = (Item) entries.get(0);
			for (Iterator i = rItem.attributes.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				serializer.attribute(null, (String) entry.getKey(),(String) entry.getValue());
			}
		} else
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				Item rItem = (Item) iterator.next();

				serializer.startTag(null, "i");
				for (Iterator i = rItem.attributes.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					serializer.attribute(null, (String) entry.getKey(),(String) entry.getValue());
				}
				serializer.endTag(null, "i");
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
