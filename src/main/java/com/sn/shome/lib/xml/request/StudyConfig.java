package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * IR study of one element: the request asks epid to start (study "1") or stop learning, and the
 * gateway's "irstudy" answer (StudyParser) carries the same two attributes.
 */
public class StudyConfig implements XmlElement {

	private String epid;
	private String study;

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public void setDeviceId(String deviceId) {
		this.epid = deviceId;
	}

	public void setStudy(String study) {
		this.study = study;
	}

	public void setValue(String value) {
		this.study = value;
	}

	@Override
	public String toXml() {
		try {
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(writer);
			serializer.startTag(null, "irstudy");
			if (epid != null) {
				serializer.attribute(null, "epid", epid);
			}
			if (study != null) {
				serializer.attribute(null, "study", study);
			}
			serializer.endTag(null, "irstudy");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Implementations return null when serialization fails.
			return null;
		}
	}
}
