/*
 * Turns an eps element into an EpsRequest holding ActionItem entries. parse hands the parser,
 * positioned on the opening eps tag, to parseEps. parseEps first reads that tag's own attributes,
 * then walks the child i elements, and stops at the closing eps tag. readAttributes builds each
 * ActionItem from whichever ActionKey attributes are present and non-empty.
 */
package com.sn.shome.lib.xml;

import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.EpsRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * eps 解析
 */
public class EpsParser implements ElementParser {

	private EpsRequest parseEps(XmlPullParser parser) throws IOException, XmlPullParserException {
	    EpsRequest item = new EpsRequest();
	    ActionItem action = null;
	    // The eps tag itself may carry action attributes; if none of the ActionKey names has a
	    // value this yields null and nothing is added.
	    action = readAttributes(parser);
        if(action != null)
        	item.addItem(action);
	       
        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            String tag = parser.getName();
            
            if(eventType == XmlPullParser.START_TAG) {
            	if("i".equals(tag))
            		action = readAttributes(parser);
            }
            else if(eventType == XmlPullParser.END_TAG) {
            	// The item is added at the closing i tag, so action holds whatever the matching
            	// opening i tag read.
            	if("i".equals(tag)) {
            		if(action != null)
            			item.addItem(action);
            	}
            	else if("eps".equals(tag))
            		done = true;
            }
        }
        return item;
	}
	
	private ActionItem readAttributes(XmlPullParser parser) {
		boolean find = false;
		ActionItem item = new ActionItem();
		for (ScheduleConstants.ActionKey key : ScheduleConstants.ActionKey.values()) {	        
	        if (parser.getAttributeValue("", key.getValue()) != null
	        		&& parser.getAttributeValue("", key.getValue()).length() != 0) {
	        	item.putParam(key.getValue(), parser.getAttributeValue("", key.getValue()));
	        	find = true;
	        }
		}
		// Null rather than an empty item means no known key had a value, for example an i tag with
		// only unrelated attributes.
		return find ? item : null;
	}

	@Override
	public XmlElement parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
        EpsRequest epsRequest = parseEps(parser);
		return (XmlElement)epsRequest;
	}	
}
