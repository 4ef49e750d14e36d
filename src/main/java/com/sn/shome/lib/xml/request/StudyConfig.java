/*
 * Serializes an IR study request as a single irstudy element with no content into a string, using
 * an XmlPullParser serializer. Only deviceId and value reach the XML; epid and study hold the
 * gateway's answer and are read back through their getters.
 */
package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The IR self-study element, irstudy: the device starts (value "1") or ends a study; the gateway
 * answers with its epid and study state.
 */
public class StudyConfig implements XmlElement {

	/**
	 * Written as the epid attribute of the request.
	 */
	private String deviceId = null;

	/**
	 * Written as the study attribute; "1" starts a study.
	 */
	private String value = null;

	/**
	 * Filled from the gateway's answer by setEpid; toXml does not write it.
	 */
	private String epid = null;

	private String study = null;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public void setStudy(String study) {
		this.study = study;
	}

	public String getEpid() {
		return epid;
	}

	public String getStudy() {
		return study;
	}

	@Override
	public String toXml() {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(writer);
			// An attribute whose field is null is left out, so with neither set the result is a
			// bare irstudy element.
			serializer.startTag(null, "irstudy");
			if (deviceId != null) {
				serializer.attribute(null, "epid", deviceId);
			}
			if (value != null) {
				serializer.attribute(null, "study", value);
			}
			serializer.endTag(null, "irstudy");
			// endDocument flushes the serializer into the StringWriter before its text is read.
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
