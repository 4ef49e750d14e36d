/*
 * Serializes a _niFileT element from an optional op, a col attribute built from FileKey values,
 * the table's own attributes, and FileEntry objects added with addEntry. Each FileEntry is just a
 * string map whose pairs become XML attributes, either on the table element when there is exactly
 * one entry or on an i child per entry otherwise. Failures during serialization are printed and
 * give null.
 */
package com.sn.shome.lib.msg.nas;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sn.shome.lib.discovery.JsonKeys.FileKey;
import com.sn.shome.lib.gateway.packet.GwOperation;
import com.sn.shome.lib.gateway.packet.XmlElement;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NiFileTable implements XmlElement {

	private List files;
	private GwOperation.Action operation;
	private Map attributes;
	private List entries;

	/**
	 * Holds one entry's attributes; the outer toXml reads this private map directly.
	 */
	public static class FileEntry {

		private Map attributes;

		public FileEntry() {

			this.attributes = new HashMap();

		}

		/**
		 * A later value for the same key replaces the earlier one.
		 */
		public void addAttribute(String key, String value) {

			this.attributes.put(key, value);

		}

	}

	public NiFileTable() {

		this.files = new ArrayList();
		this.operation = null;
		this.attributes = new HashMap();
		this.entries = new ArrayList();

	}

	public String getTagName() {
		return "_niFileT";
	}

	/**
	 * Entries are written in the order added.
	 */
	public void addEntry(FileEntry entry) {

		this.entries.add(entry);

	}

	@Override
	public String toXml() {

		StringBuilder xml = new StringBuilder();
		StringWriter sw = new StringWriter();

		try {
			// Generate the XML by using an XmlSerializer
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(sw);
			serializer.startTag(null, getTagName());

			// operation
			if (operation != null) {

				serializer.attribute(null, "op", operation.toString());

			}

			// col
			if (files.size() > 0) {

				// Values a and b become 'a&b&' before the substring cuts the last '&'.
				StringBuffer sb = new StringBuffer();
				for (FileKey key : (List<FileKey>) files) {

					sb.append(key.getValue()).append("&");

				}

				serializer.attribute(null, "col",
						sb.toString().substring(0, sb.length() - 1));
			}

			// attributes
			for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) attributes.entrySet()) {

				// These must precede any i child, since XmlSerializer only takes attributes right
				// after startTag.
				serializer.attribute(null, entry.getKey(), entry.getValue());

			}

			// files: a single entry is written onto the element itself, several as <i> children
			if (entries.size() == 1) {

				FileEntry def = (FileEntry) entries.get(0);

				for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) def.attributes.entrySet()) {

					serializer.attribute(null, entry.getKey(), entry.getValue());

				}

			} else {

				// Zero entries also land here and add nothing, leaving the element empty apart
				// from its attributes.
				for (FileEntry entry : (List<FileEntry>) entries) {

					serializer.startTag(null, "i");

					for (Map.Entry<String, String> e : (Set<Map.Entry<String, String>>) entry.attributes.entrySet()) {

						serializer.attribute(null, e.getKey(), e.getValue());

					}

					serializer.endTag(null, "i");

				}

			}

			serializer.endTag(null, getTagName());
			serializer.endDocument();

			sw.flush();

			xml.append(sw.toString());

			return xml.toString();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only reached after an exception was caught.
		return null;
	}

}
