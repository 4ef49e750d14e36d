/*
 * Builds the _niMedIdT XML message from its op, col keys and Item entries. Callers add entries
 * with addEntry and then call toXml. toXml writes the root tag, optional op and col attributes,
 * then the entries. One entry is written as attributes on the root, while zero or several are
 * written as <i> children.
 */
package com.sn.shome.lib.msg.nas;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.sn.shome.lib.device.info.TimeRange;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MediaIdMessage implements XmlElement {

	/**
	 * Line keys for col; toXml casts each element to JsonKeys.LineKey.
	 */
	private List items = new ArrayList();
	private GwOperation.Action op = null;
	private List entries = new ArrayList();
	private String mediaId = null;
	private List mediaItems = new ArrayList();
	
	public String tagName() {
		return "_niMedIdT";

	}
	
	/**
	 * Appends in call order; duplicates are kept.
	 */
	public void addMediaItem(TimeRange item){
		mediaItems.add(item);
	}
	
	/**
	 * Entries are serialised in the order added here.
	 */
	public void addEntry(Item item){
		entries.add(item);
	}
	
	public void setMediaId(String id){
		mediaId = id;
	}

	/**
	 * Produces the message text without an XML declaration. Returns null and prints the stack
	 * trace if the serializer or a cast throws.
	 */
	@Override
	public String toXml() {   
		StringBuilder xml = new StringBuilder();
		StringWriter writer = new StringWriter();
        
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer serializer = factory.newSerializer();
        	
		serializer.setOutput(writer);

		// Opening the root first fixes the order: op, col and a lone entry's attributes must all
		// be set before any <i> child starts.
		serializer.startTag(null, tagName());
		
		// op
		if (null != op){
			serializer.attribute(null, "op", this.op.toString());
		}
		
		// col
		if (items.size() > 0) {
			StringBuffer colItems = new StringBuffer();
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				JsonKeys.LineKey lineKeyItem = (JsonKeys.LineKey) iterator.next();
				colItems.append(lineKeyItem.getValue()).append("&");
			}
			// Joins the values with ampersands and cuts the one left at the end: a, b, c becomes
			// a&b&c& and then a&b&c.
			serializer.attribute(null, "col", colItems.toString().substring(0,colItems.length() - 1));
		}

		// Format type in <i> </i>
		if (entries.size() == 1) {
			Item rLineItem = (Item) entries.get(0);
			for (Iterator i = rLineItem.attributes.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				serializer.attribute(null, (String) entry.getKey(),(String) entry.getValue());
			}
		} else
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				Item rLineItem = (Item) iterator.next();

				serializer.startTag(null, "i");
				for (Iterator i = rLineItem.attributes.entrySet().iterator(); i.hasNext();) {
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
	
	/**
	 * Attribute pairs for one entry, kept in a HashMap, so output order follows hashing and a
	 * repeated key keeps its last value.
	 */
	public static class Item {
		
		private Map attributes = new HashMap();
		
		public void setAttribute(String key, String value) {
			this.attributes.put(key, value);
		}
	}
	
}
