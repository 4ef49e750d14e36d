/*
 * Parses a schedule element into an EpsTimeRequest of ScheduledTask entries, each holding the
 * ActionItem events listed under it. parseEpsTime may start on either an epstime or an eps tag.
 * The flags inTimer and inEvent track which section the cursor is in, so an i tag is read as a
 * task under epstime and as an action under eps. Tasks are added to the request at their closing i
 * tag, and actions are attached to the current task the same way. Parsing ends only at the closing
 * epstime tag.
 */
package com.sn.shome.lib.xml;

import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.gateway2.ScheduleConstants;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.EpsTimeRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 定时任务
 * */
public class EpsTimeParser implements ElementParser {

	@Override
	public XmlElement parse(XmlPullParser parser) throws IOException,	XmlPullParserException {
		EpsTimeRequest epsTimeRequest = this.parseEpsTime(parser);
		return (XmlElement) epsTimeRequest;
	}

	private EpsTimeRequest parseEpsTime(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean 	 done   = false;
		boolean inTimer = false;
		boolean inEvent   = false;
		EpsTimeRequest item 	   = new EpsTimeRequest();

		ActionItem     action = null;
		// Starts as an empty task so actions met before any task i tag still attach to an object;
		// readEpsTime later replaces it and may set it to null.
		ScheduledTask timer  = new ScheduledTask();

		String tag = parser.getName();
		inTimer = "epstime".equals(tag);
		inEvent  = "eps".equals(tag);

		if(inEvent) {
			action = readEps(parser);
			if(action != null && timer != null) 
				timer.addEvent(action);
		} else if (inTimer) {
			timer = readEpsTime(parser);
			if(timer != null)
				item.addItem(timer);
		}

		while(!done) {
			int eventType = parser.next();
			tag = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG) {
				if("epstime".equals(tag))
					inTimer = true;
				if("eps".equals(tag))
					inEvent = true;
				// inEvent is tested first, so inside an eps section every i is read as an action
				// even though inTimer stays true.
				if("i".equals(tag)) {
					if(inEvent) 
						action = readEps(parser);
					else if(inTimer)
						timer = readEpsTime(parser);
				}
			} 
			else if(eventType == XmlPullParser.END_TAG) {
				if("i".equals(tag)) {
					if(inEvent) {
						if(action != null && timer != null) {
							timer.addEvent(action);
						}
					} else if(inTimer) {
						if(timer != null) {
							item.addItem(timer);
						}
					}
				} else if("eps".equals(tag)) 
					inEvent = false;
				else if("epstime".equals(tag)) 
					done = true; 
			}
		}
		return item;
	}
	
	private ScheduledTask readEpsTime(XmlPullParser parser) {
		ScheduledTask timer  = null;
		
		String tid  	 = parser.getAttributeValue("", ScheduleConstants.TimerKey.tid.getValue());
		String name 	 = parser.getAttributeValue("", ScheduleConstants.TimerKey.name.getValue());
		String timeStr = parser.getAttributeValue("", ScheduleConstants.TimerKey.time.getValue());
		if(tid != null) {
			timer = new ScheduledTask();
			// A time that parseTime rejects drops the whole task, so a tid with a bad time yields
			// null just as a missing tid does.
			if(!timer.parseTime(timeStr))
				return null;
			timer.setName(name);
			timer.setTid(tid);
		}
		return timer;
	}
	
	
	private ActionItem readEps(XmlPullParser parser) {
		ActionItem action = null;
		String epid  	 = parser.getAttributeValue("", ScheduleConstants.ActionKey.epid.getValue());
		String oid    	 = parser.getAttributeValue("", ScheduleConstants.ActionKey.oid.getValue());
		String value 	 = parser.getAttributeValue("", ScheduleConstants.ActionKey.value.getValue());
		String delay  	 = parser.getAttributeValue("", ScheduleConstants.ActionKey.delay.getValue());
		if(epid != null) {
			action = new ActionItem();
			action.setEpid(epid);
			action.setValue(value);
			action.setOid(oid);
			action.setDelay(delay);
		}
		return action;
	}
}
