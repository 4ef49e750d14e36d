/*
 * Serialises a media result to XML under _niMedResT and defines MediaType codes for media kinds.
 * toXml writes the optional op and col attributes, then the root attribute map, then the entries.
 * A single Item's pairs land on the root tag. Any other number of Items become separate <i>
 * children, so zero entries give a childless root.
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

public class MediaResultMessage implements XmlElement {

	/**
	 * Media space keys joined into col, each cast to JsonKeys.MediaSpaceKey.
	 */
	private List items = new ArrayList();
	private GwOperation.Action op = null;
	/**
	 * Root-level attributes, written in hash order after col.
	 */
	private Map attributes = new HashMap();
	private List entries = new ArrayList();
	
	/**
	 * Pairs each media kind with a fixed integer code.
	 */
	public enum MediaType {
		Video(1),
		Picture(2),;
		
		private final int intValue;
		
		MediaType(int value){
			this.intValue = value;
		}
		
		/**
		 * Returns the code given in the constructor, so Video.getValue() is 1 and
		 * Picture.getValue() is 2.
		 */
		public int getValue() {
			return intValue;
		}
	}

	/**
	 * One entry's attribute pairs, written onto the root or into one <i> element depending on how
	 * many entries there are.
	 */
	public static class Item {
		
		private Map attributes = new HashMap();
		
		public void setAttribute(String key, String value) {
			this.attributes.put(key, value);
		}
	}
	
	public String tagName() {
		return "_niMedResT";

	}
	
	public void addEntry(Item item){
		entries.add(item);
	}

	/**
	 * Returns the XML text, which opens at the root tag since no declaration is written. Returns
	 * null after printing the stack trace on any exception, including a ClassCastException from a
	 * non-String map value.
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
			StringBuffer colItems = new StringBuffer();
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				JsonKeys.MediaSpaceKey item = (JsonKeys.MediaSpaceKey) iterator.next();
				colItems.append(item.getValue()).append("&");
			}
			// Strips the trailing ampersand: values p and q first build p&q&, then p&q.
			serializer.attribute(null, "col", colItems.toString().substring(0,colItems.length() - 1));
		}
	
		// These attributes, like op and col, must precede the first <i> start tag, because the
		// serializer takes attributes only right after startTag.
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
		} else {
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				Item rItem = (Item) iterator.next();

				serializer.startTag(null, "i");
				for (Iterator i = rItem.attributes.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry) i.next();
					serializer.attribute(null, (String) entry.getKey(),(String) entry.getValue());
				}
				serializer.endTag(null, "i");
			}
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
