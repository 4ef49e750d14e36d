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

import com.sn.shome.lib.sensor.SensorConstants.ResponseKey;

/**
 * The condition of the alarm
 * 
 */
public class IfCondition implements Serializable {
	private String oid; // object id
	private String val; // the value for the point to activate the rule
	private ConditionList conditions = new ConditionList(); // condition list

	/**
	 * get oid
	 * 
	 * @return the oid
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * set conditions
	 * 
	 * @param conditions
	 */
	public void setConditions(ConditionList conditions) {
		this.conditions = conditions;
	}

	/**
	 * set oid
	 * 
	 * @param oid
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * get val
	 * 
	 * @return the val
	 */
	public String getVal() {
		return val;
	}

	/**
	 * set val
	 * 
	 * @param val
	 */
	public void setVal(String val) {
		this.val = val;
	}

	/**
	 * get conditions
	 */
	public ConditionList getConditions() {
		return conditions;
	}

	/**
	 * parse from json string
	 * 
	 * @param jsonString
	 */
	public void parseJson(String jsonString) {
		// ct and cs are read as text and parsed again. oid and val are required. Any JSONException
		// is swallowed silently, which can leave oid set but val unchanged. Conditions are
		// appended to existing ones, not replaced.
		try {
			JSONObject ifRuleJs = new JSONObject(jsonString);
			JSONObject ctJs = new JSONObject(ifRuleJs.getString(ResponseKey.ct.getValue()));
			JSONArray csJsArr = new JSONArray(ifRuleJs.getString(ResponseKey.cs.getValue()));

			this.oid = ctJs.getString(ResponseKey.oid.getValue());
			this.val = ctJs.getString(ResponseKey.val.getValue());
			this.conditions.parseJson(csJsArr);
		} catch (JSONException e) {
		}
	}

	/**
	 * get tag name
	 */
	public String getTagName() {
		return "if";
	}

	/**
	 * return the xml string of the object
	 */
	public String toXml() {
		// Output shape: an if element holding one ct element (oid, val) and a cs element with one
		// i per condition. Returns null on any failure.
		String result = null;
		StringBuilder sb = new StringBuilder();
		StringWriter xmlWriter = new StringWriter();
		try {
			XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer(); // 获取实例
			xmlSerializer.setOutput(xmlWriter);

			// add the tags
			xmlSerializer.startTag(null, this.getTagName());
			xmlSerializer.startTag(null, "ct"); // start the tag ct
			xmlSerializer.attribute(null, ResponseKey.oid.getValue(), this.oid);
			xmlSerializer.attribute(null, ResponseKey.val.getValue(), this.val);
			xmlSerializer.endTag(null, "ct"); // end the tag ct

			xmlSerializer.startTag(null, "cs"); // start the tag cs
			// The i attribute names come from each item's param map keys, not from ResponseKey.
			for (ActionItem cs : (List<ActionItem>) this.conditions.getItems()) {
				xmlSerializer.startTag(null, "i");
				Map params = cs.getParams();
				for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Entry) it.next();
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					xmlSerializer.attribute(null, key, value);
				}
				xmlSerializer.endTag(null, "i");
			}
			xmlSerializer.endTag(null, "cs"); // end the tag cs
			xmlSerializer.endTag(null, this.getTagName());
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

	/**
	 * convert to jsonobject
	 * 
	 * @return the json object, or null on error
	 */
	public JSONObject toJson() {
		// Returns null on JSONException. org.json's put removes the key for a null value, so a
		// null oid or val leaves that key out of ct.
		JSONObject json = null;
		try {
			JSONObject jsonCt = new JSONObject();
			jsonCt.put(ResponseKey.oid.getValue(), this.oid);
			jsonCt.put(ResponseKey.val.getValue(), this.val);

			json = new JSONObject();
			json.put(ResponseKey.ct.getValue(), jsonCt);
			json.put(ResponseKey.cs.getValue(), this.conditions.toJsonArray());
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	/**
	 * the condition list
	 * 
	 */
	public class ConditionList implements Serializable {
		/**
		 * Holds ActionItems whose epid, oid and value were filled from cs entries.
		 */
		List items = new ArrayList();

		/**
		 * clear, remove all of the items
		 */
		public void clear() {
			this.items.clear();
		}

		/**
		 * add a new condition item
		 * 
		 * @param item
		 */
		public void addItem(ActionItem item) {
			this.items.add(item);
		}

		/**
		 * parse the json array
		 * 
		 */
		public void parseJson(JSONArray jsonArr) {
			// Each element needs epid, oid and val. The JSON val lands in the item's value key.
			// The first failure stops the loop silently, keeping earlier items.
			try {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jsonObject = jsonArr.getJSONObject(i);
					ActionItem item = new ActionItem();
					item.setEpid(jsonObject.getString(ResponseKey.epid.getValue()));
					item.setOid(jsonObject.getString(ResponseKey.oid.getValue()));
					item.setValue(jsonObject.getString(ResponseKey.val.getValue()));
					this.items.add(item);
				}
			} catch (JSONException e) {

			}
		}

		/**
		 * get the items
		 * 
		 * @return the items
		 */
		public List getItems() {
			return this.items;
		}

		/**
		 * to json array
		 * 
		 * @return the json array
		 * @throws JSONException
		 */
		public JSONArray toJsonArray() throws JSONException {
			JSONArray jsonArr = new JSONArray();
			for (ActionItem item : (List<ActionItem>) this.items) {
				JSONObject itemJson = new JSONObject();
				// The item's value is written back under the val key, the reverse of parseJson.
				itemJson.put(ResponseKey.oid.getValue(), item.getOid());
				itemJson.put(ResponseKey.val.getValue(), item.getValue());
				itemJson.put(ResponseKey.epid.getValue(), item.getEpid());
				jsonArr.put(itemJson);
			}
			return jsonArr;
		}
	}
}
