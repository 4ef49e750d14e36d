/*
 * Reads an action's epid, name and enable flag from a JSON object. parseJson reports success only
 * when an epid is set.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 联动设置计划操作对象
 */
public class Action implements Serializable{

	private String epid;

	private boolean enabled = true;
	
	private String name;

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Absent keys leave fields unchanged, so enabled stays true by default and an epid from an
	 * earlier call still counts. If getString throws, the trace is printed and false is returned,
	 * but fields set before that step stay set.
	 */
	public boolean parseJson(JSONObject j) {
		boolean result = false;

		try {
			if (j.has("epid")) {
				setEpid(j.getString("epid"));
			}
			
			if (j.has("name")) {
				setName(j.getString("name"));
			}

			if (j.has("enable")) {
				setEnabledFromString(j.getString("enable"));
			}

			if (getEpid() != null) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only the exact string "1" enables the action; null or any other value disables it.
	 */
	public void setEnabledFromString(String enabled) {
		if (enabled != null && enabled.equals("1")) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
