/*
 * Reads a project listing into a ProjectRequest of ProjectEntry objects, one per i element,
 * keeping only attributes named by ProjectKey. parse reads the opening tag's own attributes first,
 * then collects each i at its closing tag, and stops at the closing _shCLampPrjT tag.
 */
package com.sn.shome.lib.xml;

import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.ProjectRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工程文件解析
 */
public class ProjectParser implements ElementParser {

	private ProjectRequest.ProjectEntry readAttributes(XmlPullParser parser){
		ProjectRequest.ProjectEntry entry = new ProjectRequest.ProjectEntry();
        boolean find = false;
		// Each key whose attribute exists and is non-empty is copied; with no such key the method
		// returns null so the caller skips the entry.
		for (ScheduleConstants.ProjectKey key: ScheduleConstants.ProjectKey.values()) {
	        if (parser.getAttributeValue("", key.getValue()) != null
	        		&& parser.getAttributeValue("", key.getValue()).length() != 0) {
	        	entry.setAttribute(key.getValue(), parser.getAttributeValue("", key.getValue()));
	        	find = true;
	        }
		}
		return find ? entry : null;
	}
	@Override
	public XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        ProjectRequest item = new ProjectRequest();
        
        ProjectRequest.ProjectEntry entry = readAttributes(parser);
        if(entry != null)
        	item.addProject(entry);

        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            String tag = parser.getName();
            if(eventType == XmlPullParser.START_TAG) {
            	if("i".equals(tag))
            		entry = readAttributes(parser);
            }
            else if(eventType == XmlPullParser.END_TAG) {
            	// entry is whatever the last opening i produced, so an i without any known
            	// attribute adds nothing here.
            	if("i".equals(tag)) {
            		if(entry != null)
            			item.addProject(entry);
            	}
            	else if("_shCLampPrjT".equals(tag))
            		done = true;
            }
        }
        return item;	
	}
}
