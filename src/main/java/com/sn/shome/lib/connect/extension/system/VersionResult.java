/*
 * Builds a version result extension with element "e" and namespace "ne:m-s" and serializes it with
 * an XmlPull serializer. Version and result become attributes of the element; toXML writes neither
 * code, message nor the namespace.
 */
package com.sn.shome.lib.connect.extension.system;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class VersionResult implements PacketExtension {
	private String version;
	private String result;
	private String message;
	private int code;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getNamespace() {
		return "ne:m-s";
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toXML() {
		String xml = null;
		StringBuilder strBuilder = new StringBuilder();
		StringWriter strWriter = new StringWriter();

		try {
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();

			xmlSerializer.setOutput(strWriter);
			xmlSerializer.startTag(null, getElementName());
			// Writes the Sver and Result attributes, so version "3" and result "ok" give an "e"
			// element with Sver="3" and Result="ok".
			xmlSerializer.attribute(null, "Sver", version);
			xmlSerializer.attribute(null, "Result", result);
			
			xmlSerializer.endTag(null, getElementName());
			xmlSerializer.endDocument();
			strWriter.flush();

			xml = strBuilder.append(strWriter.toString()).toString();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Any factory or serializer exception is printed and leaves xml null for the caller.
		return xml;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
