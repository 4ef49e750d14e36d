/*
 * Parses a timer element into a TimerRequest of Action entries: one for the timer tag itself when
 * it has an epid, and one for each i child. Each i is read at its opening tag and added at its
 * closing tag. Parsing ends at the closing timer tag.
 */
package com.sn.shome.lib.xml;

import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.TimerRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 闹钟
 */
public class TimerParser implements ElementParser {

	@Override
	public XmlElement parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		TimerRequest timerRequest = this.parseTimer(parser);
		return (XmlElement) timerRequest;
	}
	
	private TimerRequest parseTimer(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean done = false;
		boolean inAutomation = false;
		TimerRequest item = new TimerRequest();

		Action timer	= new Action();
		// Only an opening timer tag is read as an entry itself; otherwise the first entry comes
		// from the first i.
		inAutomation = "timer".equals(parser.getName());
		if(inAutomation) {
			timer = readTimer(parser);
			if(timer != null)
				item.addItem(timer);
		}
		while(!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG) {
				if("i".equals(tag)) 
					timer = readTimer(parser);				
			}
			else if(eventType == XmlPullParser.END_TAG) {
				if("i".equals(tag)) {
					if(timer != null)
						item.addItem(timer);
				}
				else if("timer".equals(tag)) {
					done = true;
				}
			}
		}
		return item;
	}
	
	private Action readTimer(XmlPullParser parser) {
		Action timer = null;
		String epid   = parser.getAttributeValue("", ScheduleConstants.AutomationKey.epid.getValue());
		String name   = parser.getAttributeValue("", ScheduleConstants.AutomationKey.name.getValue());
		String enable = parser.getAttributeValue("", ScheduleConstants.AutomationKey.enable.getValue());
		// Without an epid no Action is made and the caller adds nothing; name and enable are
		// passed on even when null.
		if(epid != null) {
			timer = new Action();			
			timer.setEpid(epid);
			timer.setName(name);
			timer.setEnabledFromString(enable);
		}
		return timer;
	}
}
