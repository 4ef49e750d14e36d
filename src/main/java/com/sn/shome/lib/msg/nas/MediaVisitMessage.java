/*
 * Builds the _niMedVisT XML message, which carries root attributes plus a list of Item entries.
 * toXml opens the root tag, adds op and col when set, copies the attribute map onto the root and
 * then writes the entries. With exactly one entry its pairs join the root attributes; otherwise
 * each entry becomes its own <i> element. Serialisation only reads the fields, so repeated calls
 * on the same state give the same text.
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

public class MediaVisitMessage implements XmlElement {

	/**
	 * Record file keys joined into col, each cast to JsonKeys.RecordFileKey.
	 */
	private List items = new ArrayList();
	private GwOperation.Action op = null;
	/**
	 * Root attributes, emitted in HashMap iteration order.
	 */
	private Map attributes = new HashMap();
	private List entries = new ArrayList();

	/**
	 * Attribute pairs of one entry; a second setAttribute with the same key overwrites the first.
	 */
	public static class Item {
		
		private Map attributes = new HashMap();
		
		public void setAttribute(String key, String value) {
			this.attributes.put(key, value);
		}
	}
	
	
	public String tagName() {
		return "_niMedVisT";

	}
	
	public void addEntry(Item item){
		entries.add(item);
	}

	/**
	 * Returns the serialised message without an XML declaration, or null after a stack trace if
	 * serialisation or a cast fails.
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
		
		//col
		if(items.size() > 0){
			StringBuffer colItems = new StringBuffer();
			for(Iterator iterator = items.iterator(); iterator.hasNext();){
				JsonKeys.RecordFileKey item = (JsonKeys.RecordFileKey) iterator.next();
				colItems.append(item.getValue()).append("&");
			}
			// The final ampersand is removed, e.g. values r and s give r&s.
			serializer.attribute(null, "col", colItems.toString().substring(0, colItems.length() - 1));
		}
			
		// Must run before any child tag is started, since the serializer accepts attributes only
		// right after startTag.
		for(Iterator iter = attributes.entrySet().iterator(); iter.hasNext();){
			Map.Entry entry = (Map.Entry) iter.next();
			serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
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
}
