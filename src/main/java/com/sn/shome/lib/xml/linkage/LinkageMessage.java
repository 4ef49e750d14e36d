/*
 * Serializes linkage rules into a _shLinkageT element, each rule being a LinkageEntry with a
 * string attribute map and a list of ActionItem actions. With exactly one entry, its attributes go
 * on the root and its actions sit in a single element named by LinkageField.shLinkActions. With
 * zero or several entries, each entry becomes an <i> child carrying its own attributes and actions
 * element. Entries are added through addEntries before toXml runs, and toXml returns null if
 * serialization throws.
 */
package com.sn.shome.lib.xml.linkage;

import com.sn.shome.lib.gateway2.ScheduleConstants.ActionKey;
import com.sn.shome.lib.sensor.SensorConstants.LinkageField;
import com.sn.shome.lib.alarm.model.ActionItem;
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

public class LinkageMessage implements XmlElement {

	/**
	 * Must hold LinkageField values, which toXml joins with "&" into the col attribute.
	 */
	private List columns = new ArrayList();

	private List entries = new ArrayList();
	
	private GwOperation.Action operation = null;
	
   
    /**
     * Non-static inner class, so it is created through an enclosing instance, as in message.new
     * LinkageEntry(); the getters look up fixed LinkageField keys and return null when that key
     * was never put.
     */
    public class LinkageEntry{
    	
        private List actions = new ArrayList();
        
        private Map attributes = new HashMap();
        
        public String getName(){
        	return (String)attributes.get(LinkageField.shLinkName.getValue());
        }
        
        public void putAttribute(String key, String value){
        	attributes.put(key, value);
        }
        
        /**
         * A null list leaves the current actions in place; otherwise the contents are copied, so
         * later changes to the caller's list do not reach this entry.
         */
        public void setActions(List a){
            if(a != null){
                actions.clear();
                actions.addAll(a);
            }
        }
        
        public String getId(){
            return (String)attributes.get(LinkageField.shLinkID.getValue());
        }

        /**
         * @return the sensorId
         */
        public String getSensorId() {
            return (String)attributes.get(LinkageField.shSensorID.getValue());
        }

        public String getOptions(){
            return (String)attributes.get(LinkageField.shLinkOptions.getValue());
        }

        /**
         * @return the actions
         */
        public List getActions() {
            // Returns the live list, so the caller can change the actions without going through
            // setActions.
            return actions;
        }
    }

    /**
     * @return the entries
     */
    public List getEntries() {
        return entries;
    }

    /**
     * Appends in argument order, which is the order of the <i> children when more than one entry
     * is written.
     */
    public void addEntries(LinkageEntry... entries){
        for(LinkageEntry entry : entries)
            this.entries.add(entry);
    }

    public String getTagName(){
    	return "_shLinkageT";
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
			serializer.startTag(null, getTagName());
			if (operation != null) {
				serializer.attribute(null, "op", operation.toString());
			}
			if (columns.size() > 0){
				StringBuffer fields = new StringBuffer();
				Iterator iter = columns.iterator();
				while (iter.hasNext()) {
					LinkageField k = (LinkageField)iter.next();
					fields.append(k.getValue()).append("&");
				}
				serializer.attribute(null, "col", fields.toString().substring(0,fields.length() - 1));
			}
			// A single rule is written without an <i> wrapper, so the root looks different for one
			// entry than for two.
			if (entries.size() == 1){
				// The attributes have to be written before the actions start tag, since the
				// serializer accepts attributes only until the first child element.
				Set set0 = ((LinkageEntry)entries.get(0)).attributes.entrySet();
				Iterator iter0 = set0.iterator();
				while(iter0.hasNext()){
					Map.Entry entry = (Map.Entry)iter0.next();
					serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
				}
				serializer.startTag(null, LinkageField.shLinkActions.getValue());
    			for (ActionItem action : (List<ActionItem>) ((LinkageEntry)entries.get(0)).getActions()) {
    				serializer.startTag(null, "i");
    				// Each action attribute is written only when set, under the key names from
    				// ActionKey, in the order epid, oid, value, delay.
    				if (action.getEpid() != null) {
    					serializer.attribute(null, ActionKey.epid.getValue(), action.getEpid());
    				}
    				if (action.getOid() != null) {
    					serializer.attribute(null, ActionKey.oid.getValue(), action.getOid());
    				}
    	            if (action.getValue() != null) {
                        serializer.attribute(null, ActionKey.value.getValue(), action.getValue());
                    }
    	            if (action.getDelay() != null) {
                        serializer.attribute(null, ActionKey.delay.getValue(), action.getDelay());
                    }
    				serializer.endTag(null, "i");
    			}
    			serializer.endTag(null, LinkageField.shLinkActions.getValue());
			}
			else{
				// Also taken for an empty list, which leaves the root with only op and col.
				Iterator iter = entries.iterator();
				while (iter.hasNext()) {
					LinkageEntry entry = (LinkageEntry)iter.next();
					serializer.startTag(null, "i");
    				// Attribute order follows HashMap iteration, not insertion order.
    				Set set0 = ((LinkageEntry)entry).attributes.entrySet();
    				Iterator iter0 = set0.iterator();
    				while(iter0.hasNext()){
    					Map.Entry e = (Map.Entry)iter0.next();
    					serializer.attribute(null, (String)e.getKey(), (String)e.getValue());
    				}
    				
    				serializer.startTag(null, LinkageField.shLinkActions.getValue());
        			for (ActionItem action : (List<ActionItem>) entry.getActions()) {
        				serializer.startTag(null, "i");
        				if (action.getEpid() != null) {
        					serializer.attribute(null, ActionKey.epid.getValue(), action.getEpid());
        				}
        				if (action.getOid() != null) {
        					serializer.attribute(null, ActionKey.oid.getValue(), action.getOid());
        				}
        	            if (action.getValue() != null) {
                            serializer.attribute(null, ActionKey.value.getValue(), action.getValue());
                        }
        	            if (action.getDelay() != null) {
                            serializer.attribute(null, ActionKey.delay.getValue(), action.getDelay());
                        }
        				serializer.endTag(null, "i");
        			}
        			serializer.endTag(null, LinkageField.shLinkActions.getValue());
					serializer.endTag(null, "i");
				}
			}
			serializer.endTag(null, getTagName());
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
