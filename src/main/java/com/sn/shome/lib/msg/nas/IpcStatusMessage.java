/*
 * Builds one status message as an XML string whose root tag is _niIPCStT. Callers fill it through
 * addAttribute for root-level attributes and addEntry for Item records. toXml then writes op, col,
 * the root attributes and the entries, in that order, with an XmlPull serializer. A single entry
 * is flattened onto the root tag, while zero or several entries become <i> child elements. toXml
 * only reads the fields, so the same instance can be serialised any number of times.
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

public class IpcStatusMessage implements XmlElement{

	/**
	 * Keys whose getValue strings are joined into the col attribute; toXml casts each element to
	 * JsonKeys.DeviceStatusKey, so an element of any other type makes it return null.
	 */
	private List items = new ArrayList();
	private GwOperation.Action op = null;
	/**
	 * Root-tag attributes in a HashMap, so they are written in hash order rather than insertion
	 * order, and a repeated key keeps only its last value.
	 */
	private Map attributes = new HashMap();
	private List entries = new ArrayList();
	
	/**
	 * Returns the live list, so changes a caller makes to it show up in the next toXml.
	 */
	public List getEntries() {
		return entries;
	}

	public void addEntry(Item item) {
		this.entries.add(item);
	}
	
	public void addAttribute(String key, String value){
		this.attributes.put(key, value);
	}
	
	public String tagName() {
		return "_niIPCStT";

	}

	/**
	 * Returns the message text starting directly at the root tag, with no XML declaration because
	 * startDocument is never called. Returns null after printing the stack trace if any step
	 * throws, including a ClassCastException from a non-String map value.
	 */
	@Override
	public String toXml() {   
		StringBuilder xml = new StringBuilder();
		StringWriter writer = new StringWriter();
        
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer serializer = factory.newSerializer();
        	
		serializer.setOutput(writer);

		// Every attribute must be written before the first child tag starts, which is why op, col,
		// the map and a lone entry's fields all come ahead of the <i> loop.
		serializer.startTag(null, tagName());
		
		// op
		if (null != op){
			serializer.attribute(null, "op", this.op.toString());
		}
		
		// col
		if (items.size() > 0) {
			StringBuffer colItems = new StringBuffer();
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				JsonKeys.DeviceStatusKey item = (JsonKeys.DeviceStatusKey) iterator.next();
				colItems.append(item.getValue()).append("&");
			}
			// Each value is followed by an ampersand and the last character is cut off, e.g.
			// values a and b give a&b& and then a&b.
			serializer.attribute(null, "col", colItems.toString().substring(0,colItems.length() - 1));
		}
	
		for(Iterator iter = attributes.entrySet().iterator(); iter.hasNext();){
			
			Map.Entry entry = (Map.Entry) iter.next();
			
			serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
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
				for(Iterator i = rItem.attributes.entrySet().iterator(); i.hasNext();){

					Map.Entry entry = (Map.Entry) i.next();
					serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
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
	 * A record of string key/value pairs, written either onto the root tag or into one <i>
	 * element.
	 */
	public static class Item {
		
		private Map attributes = new HashMap();
		
		public String getAttribute(String key){
			// Returns null both for a missing key and for a key stored with a null value.
			return !attributes.containsKey(key) ? null : ((String)attributes.get(key));
		}
		
		public void setAttribute(String key, String value) {
			attributes.put(key, value);
		}
	}
}
