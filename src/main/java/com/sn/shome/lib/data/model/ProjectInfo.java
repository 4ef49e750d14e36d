package com.sn.shome.lib.data.model;

import com.sn.shome.lib.gateway2.ScheduleConstants.ProjectKey;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Project fields read from a JSON object using the ProjectKey names.
 */
public class ProjectInfo implements Serializable{
	
	private String id;
	private String name;
	private String icon;
	private String epid;
	private String oid;
	private String actions;
	
	public ProjectInfo(){
		
	}
	
	/**
	 * Only keys that are present are copied, so missing ones stay null. json must be non-null.
	 * Name and actions are URL-decoded as UTF-8, so "+" becomes a space. A malformed escape such
	 * as "%zz" throws IllegalArgumentException.
	 */
	public static ProjectInfo fromJson(JSONObject json)
			throws UnsupportedEncodingException, JSONException {
		ProjectInfo info = new ProjectInfo();
		if (json.has(ProjectKey.shPrjID.getValue()))
			info.setId(json.getString(ProjectKey.shPrjID.getValue()));
		if (json.has(ProjectKey.shPrjName.getValue()))
			info.setName(URLDecoder.decode(json.getString(ProjectKey.shPrjName
					.getValue()), "utf-8"));
		if (json.has(ProjectKey.shPrjEpid.getValue()))
			info.setEpid(json.getString(ProjectKey.shPrjEpid.getValue()));
		if (json.has(ProjectKey.shPrjIcon.getValue()))
			info.setIcon(json.getString(ProjectKey.shPrjIcon.getValue()));
		if (json.has(ProjectKey.shPrjOid.getValue()))
			info.setOid(json.getString(ProjectKey.shPrjOid.getValue()));
		if (json.has(ProjectKey.shPrjActions.getValue()))
			info.setActions(URLDecoder.decode(json.getString(
					ProjectKey.shPrjActions.getValue()), "utf-8"));
		return info;
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * @return the epid
	 */
	public String getEpid() {
		return epid;
	}
	/**
	 * @param epid the epid to set
	 */
	public void setEpid(String epid) {
		this.epid = epid;
	}
	/**
	 * @return the oid
	 */
	public String getOid() {
		return oid;
	}
	/**
	 * @param oid the oid to set
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * @return the actions
	 */
	public String getActions() {
		return actions;
	}

	/**
	 * @param actions the actions to set
	 */
	public void setActions(String actions) {
		this.actions = actions;
	}
	
}
