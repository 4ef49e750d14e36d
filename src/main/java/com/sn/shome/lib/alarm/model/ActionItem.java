package com.sn.shome.lib.alarm.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sn.shome.lib.gateway2.ScheduleConstants.ActionKey;

/**
 * One action entry held as a string key/value map. ActionList and IfCondition write the map
 * straight out as XML attributes, so every key and value must be a String.
 */
public class ActionItem implements Serializable {

	private Map params = new HashMap();

	/**
	 * constructor
	 */
	public ActionItem() {

	}

	/**
	 * get params
	 * 
	 * @return the params map
	 */
	public Map getParams() {
		return params;
	}

	/**
	 * set the value
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		// Null is ignored, so the existing entry stays and these setters never store a null value.
		if (value != null) {
			params.put(ActionKey.value.getValue(), value);
		}
	}

	/**
	 * put the parameter
	 * 
	 * @param key
	 * @param value
	 */
	public void putParam(String key, String value) {
		// Keys added here appear in the XML output, but toJson does not emit them.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * parse the json object
	 */
	public void parseJson(JSONObject jsonObj) throws JSONException {
		// Only epid, oid, value and delay are read. Other keys in the object, opid included, are
		// ignored.
		if (jsonObj.has(ActionKey.epid.getValue())) {
			this.setEpid(jsonObj.getString(ActionKey.epid.getValue()));
		}
		if (jsonObj.has(ActionKey.oid.getValue())) {
			this.setOid(jsonObj.getString(ActionKey.oid.getValue()));
		}
		if (jsonObj.has(ActionKey.value.getValue())) {
			this.setValue(jsonObj.getString(ActionKey.value.getValue()));
		}
		if (jsonObj.has(ActionKey.delay.getValue())) {
			this.setDelay(jsonObj.getString(ActionKey.delay.getValue()));
		}
	}

	/**
	 * get the value
	 * 
	 * @return the value
	 */
	public String getValue() {
		return (String) (this.params.get(ActionKey.value.getValue()));
	}

	/**
	 * set the obj id
	 * 
	 * @param oid
	 */
	public void setOid(String oid) {
		if (oid != null) {
			params.put(ActionKey.oid.getValue(), oid);
		}
	}

	/**
	 * get the oid
	 * 
	 * @return the oid
	 */
	public String getOid() {
		return (String) (params.get(ActionKey.oid.getValue()));
	}

	/**
	 * set the epid(endpoint id)
	 * 
	 * @param epid
	 */
	public void setEpid(String epid) {
		if (epid != null) {
			params.put(ActionKey.epid.getValue(), epid);
		}
	}

	/**
	 * get the epid (end point id)
	 * 
	 * @return the epid
	 */
	public String getEpid() {
		return (String) (params.get(ActionKey.epid.getValue()));
	}

	/**
	 * set the delay
	 * 
	 * @param delay
	 */
	public void setDelay(String delay) {
		if (delay != null) {
			params.put(ActionKey.delay.getValue(), delay);
		}
	}

	/**
	 * get the delay
	 * 
	 * @return the delay
	 */
	public String getDelay() {
		return (String) (params.get(ActionKey.delay.getValue()));
	}

	/**
	 * set opid
	 * 
	 * @param opid
	 */
	public void setOpid(String opid) {
		if (opid != null) {
			params.put(ActionKey.opid.getValue(), opid);
		}
	}

	/**
	 * get the opid
	 * 
	 * @return opid
	 */
	public String getOpid() {
		if (params.containsKey(ActionKey.opid.getValue())) {
			return (String) (params.get(ActionKey.opid.getValue()));
		} else {
			return null;
		}
	}

	/**
	 * store object to the json object
	 * 
	 */
	public JSONObject toJson() throws JSONException {
		// Writes only the five known keys and skips any that are absent.
		JSONObject jsonObj = new JSONObject();
		if (this.getEpid() != null) {
			jsonObj.put(ActionKey.epid.getValue(), this.getEpid());
		}
		if (this.getOid() != null) {
			jsonObj.put(ActionKey.oid.getValue(), this.getOid());
		}
		if (this.getValue() != null) {
			jsonObj.put(ActionKey.value.getValue(), this.getValue());
		}
		if (this.getDelay() != null) {
			jsonObj.put(ActionKey.delay.getValue(), this.getDelay());
		}
		if (this.getOpid() != null) {
			jsonObj.put(ActionKey.opid.getValue(), this.getOpid());
		}
		return jsonObj;
	}

}
