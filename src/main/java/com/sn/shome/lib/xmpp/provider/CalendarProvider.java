/*
 * Parses a delete reply into a RecordSettings from its attributes alone. It needs a non-null a, an
 * op exactly equal to "del", and either Day or Ago. Did and Name become the start and end time and
 * a becomes the mode. Any other input logs a warning and returns null.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.RecordSettings;
import com.sn.shome.lib.utils.LogUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理删除操作的回复
 */
public class CalendarProvider implements PacketExtensionProvider {
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)  {
		
		RecordSettings recordSettings;
		String actor = parser.getAttributeValue("", "a");
		String startYear = parser.getAttributeValue("", "Did");
		String endYear = parser.getAttributeValue("", "Name");
		String operation = parser.getAttributeValue("", "op");
		String month = parser.getAttributeValue("", "Day");
		String day = parser.getAttributeValue("", "Ago");
		
		// Day is tested first, so a reply carrying both Day and Ago fills the duration and leaves
		// the quality unset.
		if (actor != null  && month != null && operation != null && operation.equals("del")) {
			recordSettings = new RecordSettings();
			
			recordSettings.setMode(actor);
			recordSettings.setStartTime(startYear);
			recordSettings.setEndTime(endYear);
			recordSettings.setDuration(month);
			
			return recordSettings;
			
		} else if(actor != null  && day != null && operation != null && operation.equals("del")){
			recordSettings = new RecordSettings();
			
			recordSettings.setMode(actor);
			recordSettings.setStartTime(startYear);
			recordSettings.setEndTime(endYear);
			recordSettings.setQuality(day);
			
			return recordSettings;
		}
		
		LogUtils.warning("NSPIPCCalendarExtensionProvider", "NSPIPCCalendarExtensionProvider: Unknow Parser.");
		
		return null;
	}


}
