/*
 * Builds an update request extension with element "e" and namespace "ne:m-up" and serializes it
 * with an XmlPull serializer. Title, version and level are stored by setters, and toXML checks
 * only whether version is set.
 */
package com.sn.shome.lib.connect.extension.system;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class UpdateRequest implements PacketExtension {
	private String title;
	private String version;
	private int level;
	
	@Override
	public String getElementName() {
		return "e";
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getNamespace() {
		return "ne:m-up";
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toXML() {
		String xml = null;
		StringBuilder strBuilder = new StringBuilder();
		StringWriter strWriter = new StringWriter();

		try {
			// Each call creates a new serializer that writes into strWriter, and the outer tag
			// takes its xmlns attribute from getNamespace.
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();

			xmlSerializer.setOutput(strWriter);
			xmlSerializer.startTag(null, getElementName());
			xmlSerializer.attribute(null, "xmlns", getNamespace());
			// When version is non-null, an empty "up" child with the same xmlns is added; the
			// version text itself does not appear. For example, version "2" gives an "e" element
			// holding one empty "up" element.
			if (version != null) {
				xmlSerializer.startTag(null, "up");
				xmlSerializer.attribute(null, "xmlns", getNamespace());
				xmlSerializer.endTag(null, "up");
			}
			
			xmlSerializer.endTag(null, getElementName());
			// endDocument closes the open tags and flushes the serializer into strWriter before
			// its text is read.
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

		// Any factory or serializer exception is printed and xml stays null, so callers can
		// receive null.
		return xml;
	}

}
