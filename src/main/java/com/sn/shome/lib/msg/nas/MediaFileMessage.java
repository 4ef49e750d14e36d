/*
 * Serialises a media-file message to XML under the root tag _niMedFileT. After op and col, toXml
 * writes the root attribute map, then turns every Item added through addEntry into its own <i>
 * element. Unlike its sibling messages there is no single-entry shortcut, so one entry still
 * produces one <i> child. toXml changes no fields, so it can be called repeatedly.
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

public class MediaFileMessage implements XmlElement {

	/**
	 * Media file keys joined into col; each is cast to JsonKeys.MediaFileKey during serialisation.
	 */
	private List items = new ArrayList();
	private GwOperation.Action op = null;
	/**
	 * Attributes for the root tag itself, emitted in HashMap order.
	 */
	private Map attributes = new HashMap();
	private List entries = new ArrayList();

	/**
	 * One <i> element's attribute pairs; a later setAttribute with the same key replaces the
	 * earlier value.
	 */
	public static class Item {
		
		private Map attributes = new HashMap();
		
		public void setAttribute(String key, String value) {
			this.attributes.put(key, value);
		}
	}
	
	public String tagName() {
		return "_niMedFileT";

	}
	
	public void addEntry(Item item){
		entries.add(item);
	}

	/**
	 * Returns the XML with no declaration line, or null after a stack trace when anything in the
	 * try block throws.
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
				JsonKeys.MediaFileKey key = (JsonKeys.MediaFileKey)iterator.next();
				cols.append(key.getValue()).append("&");
			}
			// Values a and b build a&b&, and dropping the final character leaves a&b.
			serializer.attribute(null, "col", cols.toString().substring(0,cols.length() - 1));
		}
			
			// Root attributes have to come before the first <i> start tag, because the serializer
			// accepts attributes only right after a startTag.
			for(Iterator iter = attributes.entrySet().iterator(); iter.hasNext();){
				
				Map.Entry entry = (Map.Entry) iter.next();
				
				serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
			}
			
			// Every entry, even a lone one, gets an <i> wrapper; an empty list leaves the root
			// without children.
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				Item tItem = (Item) iterator.next();

				serializer.startTag(null, "i");
				for(Iterator i = tItem.attributes.entrySet().iterator(); i.hasNext();){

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
}
