/*
 * Wraps XmlElement children, in insertion order, in a q element with xmlns nq:m-op; a() builds the
 * string from each child's toXml output, and f_() returns that same namespace text.
 */
package com.sn.shome.lib.gateway.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.d;

public class GwOperation extends d {

	private List elements;

	public static enum Action {
		add, del, mod,
	}

	public GwOperation() {

		this.elements = new ArrayList();

	}

	@Override
	public String a() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append("q").append(" xmlns=\"").append("nq:m-op")
				.append("\">");

		for (XmlElement ele : (List<XmlElement>) elements) {

			String content = ele.toXml();

			// A child whose toXml failed yields null and is skipped, since appending null to a
			// StringBuilder would write the text null.
			if (content != null) {

				buf.append(content);

			}

		}
		buf.append("</").append("q").append(">");

		return buf.toString();
	}

	public void addElements(XmlElement... eles) {

		for (XmlElement i : eles) {

			this.elements.add(i);

		}

	}

	public List getElements() {

		return this.elements;

	}

	@Override
	public String f_() {
		return "nq:m-op";
	}

}
