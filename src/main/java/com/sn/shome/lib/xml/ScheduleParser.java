/*
 * Parses a sensor data query into a SensorDataQuery that maps each sensor type to its list of
 * readings and a repeat flag. The loop in a watches for tags whose name matches a SensorType label
 * and starts a fresh list for each one. It fills that list with one SensorData per i element and
 * hands it to setTagOptions at the type's closing tag; the closing q tag ends parsing. currentTag,
 * items, currentType and repeatable are fields, so their values persist between calls on the same
 * instance.
 */
package com.sn.shome.lib.xml;

import com.sn.shome.lib.data.model.SensorData;
import com.sn.shome.lib.xml.request.SensorDataQuery;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 传感器数据查询解析
 */
public class ScheduleParser implements org.jivesoftware.smack.d.a_2 {
	private String 		   currentTag 	= null;
	private ArrayList  items 	    	= null;
	private SensorData.SensorType currentType 	= null;
	private boolean    repeatable 	= false;

	private SensorData.SensorType findType(String xmlTag) {
		for (SensorData.SensorType type : SensorData.SensorType.values())  {
			if(type.getLabel().equals(xmlTag)) 
				return type;
		}
		return null;
	}

	/**
	 * Returns null if the value is missing or not a float, or if the time does not match
	 * SensorDataQuery.DATE_FORMAT. The closing "i" tag still adds that null.
	 */
	private SensorData parseValue(XmlPullParser parser) {
		try {
			Float value   	= Float.valueOf(parser.getAttributeValue("", "value"));
			String timeVal  = parser.getAttributeValue("", "time");
			Date		date      = SensorDataQuery.DATE_FORMAT.parse(timeVal);
			return new SensorData(value, date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return null;
	}
	
	@Override
	public org.jivesoftware.smack.c.d a(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean done = false;
		SensorDataQuery  query     = new SensorDataQuery();
        SensorData        lastData  = null;
        
		while(!done) {
			int eventType = parser.next();
			
			if(eventType == XmlPullParser.START_TAG) {
				currentTag = parser.getName();
				
				if("i".equals(currentTag))
					lastData = parseValue(parser);
				else {
					currentType = findType(currentTag);
					if(currentType != null) {
						// Any next value other than "0", including a missing attribute, marks the
						// type as repeatable.
						repeatable = !("0".equals(parser.getAttributeValue("", "next"))); 
						items		 = new ArrayList();
                    }
				}
			}
			else if(eventType == XmlPullParser.END_TAG) {
				// For a type tag with next="0" and two i children, this stores a two-item list
				// with repeatable false.
				if(currentType != null && currentType.equals(findType(parser.getName()))) 
					query.setTagOptions(currentType, items, repeatable);
				else if("i".equals(parser.getName())) 
					items.add(lastData);
				else if(parser.getName().equals("q"))
					done = true;
			}
		}
		return query;
	}
}
