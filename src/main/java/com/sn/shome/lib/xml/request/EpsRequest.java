/*
 * Builds an "eps" XML fragment from a list of ActionItem objects, turning each item's params map
 * into XML attributes. Callers fill the list with addItem or setItems, may switch on single mode
 * with setSingle, and then call toXml, which serializes the current list each time it is called.
 */
package com.sn.shome.lib.xml.request;

import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class EpsRequest implements XmlElement {

	/**
	 * Raw list read by toXml. Each entry is cast to ActionItem, so any other object put in through
	 * setItems raises a ClassCastException that toXml catches before returning null.
	 */
	List items = new ArrayList();
	/**
	 * Defaults to false, so each item becomes its own "i" child unless setSingle(true) is called.
	 */
	boolean single = false;

	public EpsRequest() {

	}

	public List getItems() {
		return items;
	}

	public void addItem(ActionItem item) {
		items.add(item);
	}

	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * single=true 时，第一条 item 的参数直接作为 eps 元素的属性输出。
	 * 
	 * single=false 时，每条 item 输出为一个 eps/i 元素。
	 * 
	 * @param single
	 */
	public void setSingle(boolean single) {
		this.single = single;
	}

	public String getRootTag() {
		return "eps";
	}

	/**
	 * Writes through a new serializer into a StringWriter. Any exception is printed and null is
	 * returned instead of XML. There is no startDocument call, so no XML declaration comes before
	 * the eps tag.
	 */
	@Override
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlSerializer serializer = pullParserFactory.newSerializer();
			serializer.setOutput(writer);

			serializer.startTag(null, this.getRootTag());

			// In single mode only items.get(0) is used and any further items are ignored. With an
			// empty list, get(0) throws and the method returns null. Example: params {epid=3,
			// oid=1} put epid="3" and oid="1" directly on eps, in the map's iteration order.
			if (single) {
				ActionItem aitem = (ActionItem) items.get(0);
				Iterator entryIt = aitem.getParams().entrySet().iterator();
				while (entryIt.hasNext()) {
					Map.Entry e = (Map.Entry) entryIt.next();
					serializer.attribute(null, (String) e.getKey(),
							(String) e.getValue());
				}
			} else {
				// Each item yields one empty "i" element carrying its params as attributes. An
				// empty list gives a bare eps element.
				for (Iterator itemIt = items.iterator(); itemIt.hasNext();) {
					serializer.startTag(null, "i");
					ActionItem item = (ActionItem) itemIt.next();
					Iterator itIt = item.getParams().entrySet().iterator();
					while (itIt.hasNext()) {
						Map.Entry e = (Map.Entry) itIt.next();
						serializer.attribute(null, (String) e.getKey(),
								(String) e.getValue());
					}
					serializer.endTag(null, "i");
				}
			}
			serializer.endTag(null, this.getRootTag());
			serializer.endDocument();
			writer.flush();
			return sb.append(writer.toString()).toString();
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
		return null;
	}
}
