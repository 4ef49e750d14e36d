/*
 * Serializes sensor records into a _shSensorT element. Each SensorEntry is a map of string pairs:
 * a single entry's pairs become attributes of the root itself, while zero or several entries each
 * become an <i> child carrying its pairs. An optional op attribute comes from setOperation and a
 * col attribute from the SensorField list, and toXml returns null if serialization throws.
 */
package com.sn.shome.lib.xml.linkage;

import com.sn.shome.lib.sensor.SensorConstants.SensorField;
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

public class SensorMessage implements XmlElement{
	
	/**
	 * Must hold SensorField values; toXml casts each one and joins their values with "&".
	 */
	private List columns = new ArrayList();
	
	private List sensors = new ArrayList();
	
	private GwOperation.Action operation = null;
	
	/**
	 * Non-static inner class, so it is created through an enclosing instance, as in message.new
	 * SensorEntry(); its pairs come out in HashMap iteration order, not insertion order.
	 */
	public class SensorEntry{
    	
        private Map attributes = new HashMap();
        
        public String getAttribute(String key){
            return !attributes.containsKey(key)?null:(String)attributes.get(key);
        }
        
        public void putAttribute(String key, String value){
        	attributes.put(key, value);
        }
    }

	/**
	 * @return the entries
	 */
	public List getSensors() {
		return sensors;
	}
	
	public void setOperation(GwOperation.Action a){
	    operation = a;
	}
	
	/**
	 * Appends in argument order, which is the order of the <i> children when more than one sensor
	 * is written.
	 */
	public void addSensors(SensorEntry...sensors){
		for (SensorEntry sensor : sensors)
			this.sensors.add(sensor);
	}
	    
	public String getTagName(){
		return "_shSensorT";
	}
	
	@Override
	public String toXml(){
		
		String xml = null;
		
		StringBuilder xmlBuilder = new StringBuilder();
	    StringWriter writer = new StringWriter();
	    
	    try {
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlSerializer serializer = factory.newSerializer();
	        serializer.setOutput(writer);
	        serializer.startTag(null, getTagName());
	        if (operation != null){
	            serializer.attribute(null, "op", operation.toString());
	        }
	        if (columns.size() > 0){
	            StringBuffer fields = new StringBuffer();
	            Iterator iter = columns.iterator();
	        	while (iter.hasNext()) {
	        		SensorField k = (SensorField)iter.next();
	        		fields.append(k.getValue()).append("&");
	        	}
	        	// Cuts the final "&", so fields with values x and y give the value x&y; the size
	        	// check above keeps substring from getting an end index of -1.
	        	serializer.attribute(null, "col", fields.toString().substring(0,fields.length() - 1));
	        }
	        // A lone sensor gets no <i> wrapper; its pairs follow op and col on the root element.
	        if (sensors.size() == 1){
	            Set set = ((SensorEntry)sensors.get(0)).attributes.entrySet();
	        	Iterator iter = set.iterator();
	        	while(iter.hasNext()){
	        		Map.Entry entry = (Map.Entry)iter.next();
	    	        serializer.attribute(null, (String)entry.getKey(), (String)entry.getValue());
	    	    }
	        }
	        else{
	        	// An empty list also lands here and yields a root with only op and col.
	        	Iterator iter = sensors.iterator();
	        	while (iter.hasNext()) {
	        		SensorEntry entry = (SensorEntry)iter.next();
	        		serializer.startTag(null, "i");
	        		
	        		Set set = ((SensorEntry)entry).attributes.entrySet();
	        		Iterator iterEntry = set.iterator();
	            	while(iterEntry.hasNext()){
	            		Map.Entry e = (Map.Entry)iterEntry.next();
	        	        serializer.attribute(null, (String)e.getKey(), (String)e.getValue());
	        	    }
	            	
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
