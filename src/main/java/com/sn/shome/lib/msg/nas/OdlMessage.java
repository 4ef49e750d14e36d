/*
 * Builds the _niOdlT XML message from an optional operation, col keys and a list of Item entries.
 * Callers set the operation with setOp, add entries with addEntry and call toXml, which writes op
 * first, then col, then the entries. One entry is flattened onto the root tag, while zero or
 * several become <i> children. getEntries hands back the live list, so changes to it appear in
 * later toXml output.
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

public class OdlMessage implements XmlElement {

	/**
	 * Device keys joined into col; toXml casts each element to JsonKeys.DeviceKey.
	 */
	private List items = new ArrayList();
	private GwOperation.Action op = null;
	private List entries = new ArrayList();
	
	public List getEntries() {
		return entries;
	}
	
	/**
	 * Passing null drops the op attribute from later toXml output.
	 */
	public void setOp(GwOperation.Action op){
		this.op = op;
	}

	/**
	 * One entry's string pairs, written as root attributes or inside one <i> element.
	 */
	public static class Item {
		
		private Map attributes = new HashMap();
		
		public String getAttribute(String key){
			// Returns null for an absent key and also for a key stored with a null value.
			return !attributes.containsKey(key) ? null : ((String)attributes.get(key));
		}
		
		public void setAttribute(String key, String value) {
			attributes.put(key, value);
		}
	}
	
	public void addEntry(Item entry) {
		entries.add(entry);
	}
	
	public String tagName() {
		return "_niOdlT";

	}

	/**
	 * Returns the message text, beginning at the root tag since no declaration is written, or null
	 * after printing the stack trace on any exception.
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
			// Written through op.toString(), so the attribute text is whatever that method
			// returns.
			serializer.attribute(null, "op", this.op.toString());
		}
		
		// col
		if (items.size() > 0) {
			StringBuffer colItems = new StringBuffer();
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				JsonKeys.DeviceKey entry = (JsonKeys.DeviceKey) iterator.next();
				colItems.append(entry.getValue()).append("&");
			}
			// Cuts the trailing ampersand, so device key values d1 and d2 give d1&d2.
			serializer.attribute(null, "col", colItems.toString().substring(0,colItems.length() - 1));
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
