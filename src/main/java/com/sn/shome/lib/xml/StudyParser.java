/*
 * Reads the epid and study attributes of the current tag into a StudyConfig without advancing the
 * parser; either value is null when its attribute is absent.
 */
package com.sn.shome.lib.xml;

import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.request.StudyConfig;

import org.xmlpull.v1.XmlPullParser;

/**
 * 自学习，匹配
 */
public class StudyParser implements ElementParser {

	private StudyConfig parseStudy(XmlPullParser parser) {
		StudyConfig item = new StudyConfig();
		String epid = parser.getAttributeValue("", "epid");
		String study = parser.getAttributeValue("", "study");
		item.setEpid(epid);
		item.setStudy(study);
		return item;
	}

	@Override
	public XmlElement parse(XmlPullParser parser) {
		return (XmlElement)parseStudy(parser);
	}

}
