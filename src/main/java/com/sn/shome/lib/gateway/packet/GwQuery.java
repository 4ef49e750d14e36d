/*
 * Works like GwOperation but uses the namespace nq:m-p: children added through addElements are
 * rendered in order inside a q element by a(), and f_() returns nq:m-p.
 */
package com.sn.shome.lib.gateway.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.d;

public class GwQuery extends d {

	private List elements;

	public GwQuery() {

		this.elements = new ArrayList();

	}

	@Override
	public String a() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append("q").append(" xmlns=\"").append("nq:m-p")
				.append("\">");

		for (XmlElement ele : (List<XmlElement>) elements) {

			String content = ele.toXml();

			// A null result from a failed toXml is left out rather than appended as the text null.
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
		return "nq:m-p";
	}

}
