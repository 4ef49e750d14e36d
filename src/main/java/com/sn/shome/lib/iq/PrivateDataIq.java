/*
 * Builds a q element in the nq:privdata namespace holding one conf element that addresses data
 * from a unique id to a destination id, optionally with an object id and one key/data item. The
 * constructor fixes the ids, and setters add the item, the object id and the timed flag. a() reads
 * these fields at call time, so changes made after construction show up in the next serialization.
 * The unique id is written twice: passed through StringUtils.decodeJid as unid, and raw as a.
 */
package com.sn.shome.lib.iq;

import com.sn.shome.lib.utils.StringUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @Description: 消息节
 * <q xmlns='nq:privdata'>
 *     <conf unid='...' dnid='...' resid='2' otime='1|0' a='...' obj='...'>
 *         <i obj='key' data='value' />
 *     </conf>
 * </q>
 */
public class PrivateDataIq extends d {
	
	/**
	 * When null, unid is written as "0" and the a attribute is left out.
	 */
	String uniqueId;
	
	/**
	 * Always written as dnid after StringUtils.decodeJid; unlike uniqueId, it has no null branch.
	 */
	String destId;
	
	String objectId;
	
	/**
	 *  1或0
	 */
	boolean timed;
	
	/**
	 * Holds at most one item. When set, it becomes a single i child of conf.
	 */
	PrivateDataItem item;

    @Override
    public String a() {
    	String xml = null;
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer xmlSerializer = factory.newSerializer();
        	xmlSerializer.setOutput(writer);
        	xmlSerializer.startTag(null, "q");
        	xmlSerializer.attribute(null, "xmlns", "nq:privdata");
        	
        	xmlSerializer.startTag(null, "conf");
    		// Example: uniqueId null, destId "d", objectId "o" and timed true give unid="0", dnid
    		// from decoding "d", resid="2", otime="1" and obj="o", with no a attribute.
    		if (this.uniqueId != null) {
    			xmlSerializer.attribute(null, "unid", StringUtils.decodeJid(uniqueId));
        	}else {
        		xmlSerializer.attribute(null, "unid", "0");
        	}
    		xmlSerializer.attribute(null, "dnid", StringUtils.decodeJid(destId));
    		// resid is the fixed string "2" for every request.
    		xmlSerializer.attribute(null, "resid", "2");
    		xmlSerializer.attribute(null, "otime", this.timed ? "1" : "0");

    		if (this.uniqueId != null) {
    			xmlSerializer.attribute(null, "a", uniqueId);
        	}
    		
    		if (this.objectId != null) {
    			xmlSerializer.attribute(null, "obj", objectId);
        	}
    		
    		// Once an item exists, its key and value are both written; the item's extra field does
    		// not reach the XML.
    		if (this.item != null) {
    			xmlSerializer.startTag(null, "i");
    			
    			xmlSerializer.attribute(null, "obj", item.getKey());
    			xmlSerializer.attribute(null, "data", item.getValue());
    			
    			xmlSerializer.endTag(null, "i");
    		}
    		
    		xmlSerializer.endTag(null, "conf");
        	
        	xmlSerializer.endTag(null, "q");
        	xmlSerializer.endDocument();
        	writer.flush();
        	buf.append(writer.toString());
        	xml = buf.toString();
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
    
    /**
     * The timed flag starts false, so otime is "0" unless setTimed(true) is called.
     */
    public PrivateDataIq(String uniqueId, String destId, String objectId) {
    	this.uniqueId = uniqueId;
    	this.destId = destId;
    	this.objectId = objectId;
    }
    
    public void setItem(PrivateDataItem item) {
    	this.item = item;
    }
    
    public void setObjectId(String objectId) {
    	this.objectId = objectId;
    }
    
    public void setTimed(boolean timed) {
    	this.timed = timed;
    }
    
    public PrivateDataItem getItem() {
    	return this.item;
    }
    
    /**
     * PrivateDataItem is a non-static inner class, so creating one needs an enclosing instance, as
     * in iq.new PrivateDataItem(k, v).
     */
    public class PrivateDataItem{
    	private String key;
    	
    	private String value;
    	
    	private String extra;

		public PrivateDataItem(String k, String v) {
			this.key = k;
			this.value = v;
		}
		
		public String getKey() {
			return this.key;
		}
		
		public void setExtra(String ex) {
			this.extra = ex;
		}

		public String getValue() {
			return value;
		}

		public String getExtra() {
			return extra;
		}
    }
}
