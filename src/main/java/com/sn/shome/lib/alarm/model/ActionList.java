package com.sn.shome.lib.alarm.model;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.sn.shome.lib.gateway.packet.XmlElement;

/**
 * List of ActionItem written under the eps tag. The single flag selects the flattened XML form.
 */
public class ActionList implements XmlElement, Serializable {
	/**
	 * Raw list: every element must be an ActionItem, or the casts in toJsonArray and toXml throw
	 * ClassCastException.
	 */
	List items = new ArrayList();
	/**
	 * When true, toXml puts only the first item's params as attributes on eps itself. An empty
	 * list then makes get(0) throw, and toXml returns null.
	 */
	boolean single = false;

	/**
	 * constructor
	 */
	public ActionList() {

	}

	/**
	 * get the items (ActionItem)
	 * 
	 * @return List
	 */
	public List getItems() {
		return items;
	}

	/**
	 * add a new action item
	 * 
	 * @param item
	 */
	public void addItem(ActionItem item) {
		this.items.add(item);
	}

	/**
	 * parse the json string
	 * 
	 */
	public void parseJson(String jsonArrayStr) {
		// Parsed items are appended to any existing ones. The first malformed element stops
		// parsing, and items parsed before it stay in the list.
		try {
			JSONArray jsonArr = new JSONArray(jsonArrayStr);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObject = jsonArr.getJSONObject(i);
				ActionItem item = new ActionItem();
				item.parseJson(jsonObject);
				this.addItem(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * set items
	 * 
	 * @param items
	 */
	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * get tag name
	 */
	public String getTagName() {
		return "eps";
	}

	/**
	 * convert to json array
	 * 
	 * @return the json array, or null on error
	 */
	public JSONArray toJsonArray() {
		// One failing item makes the whole result null, not a partial array.
		JSONArray jsonArr = null;
		try {
			jsonArr = new JSONArray();
			for (ActionItem item : (List<ActionItem>) this.items) {
				jsonArr.put(item.toJson());
			}
		} catch (JSONException e) {
			jsonArr = null;
		}
		return jsonArr;
	}

	/**
	 * return the xml string of the object
	 */
	@Override
	public String toXml() {
		// Non-single form is one i element per item inside eps. Attribute order follows HashMap
		// iteration, not insertion order. Returns null on any failure.
		String result = null;
		StringBuilder sb = new StringBuilder();
		StringWriter xmlWriter = new StringWriter();
		try {
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer(); // 获取实例
			xmlSerializer.setOutput(xmlWriter);

			// add the tags
			xmlSerializer.startTag(null, this.getTagName());
			if (this.single == true) {
				ActionItem item = (ActionItem) this.items.get(0);
				Map map = item.getParams();
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Entry) it.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					xmlSerializer.attribute(null, key, value);
				}
			} else {
				for (ActionItem item : (List<ActionItem>) this.items) {
					xmlSerializer.startTag(null, "i");
					Map map = item.getParams();
					for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
						Map.Entry entry = (Entry) it.next();
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						xmlSerializer.attribute(null, key, value);
					}
					xmlSerializer.endTag(null, "i");
				}
			}
			xmlSerializer.endTag(null, this.getTagName()); // end the list tag

			xmlSerializer.endDocument(); // ends
			xmlWriter.flush();
			result = sb.append(xmlWriter.toString()).toString(); // get whole string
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
		return result;
	}


	/** The eps fragment LinkageXml writes into a reactor item, as it writes the alarm and if ones. */
	public String toJson() {
		return toXml();
	}
}
