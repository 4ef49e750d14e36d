/*
 * Wraps SensorInfo as a linkage record and exposes its lid, name and three JSON parts under
 * several alias getters and setters. The connection type is fixed in the constructor and picks the
 * text helper: wired records use LinkageTextFormatter, others use LinkageTextBuilder. loadStatus
 * and loadLocation must run before getStatusUrl and getLocationUrl, which return null until then.
 * buildRequestUrl hands the whole object to LinkageTextFormatter.toJson.
 */
package com.sn.shome.lib.alarm.model;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;

import com.sn.shome.lib.service.connection.LinkageTextBuilder;
import com.sn.shome.lib.service.connection.LinkageTextFormatter;

public class ManagedSensor extends SensorInfo{
	private static final String className = ManagedSensor.class.getCanonicalName();
	private String statusUrl;
	private String locationUrl;
	private String lid;
	private String name;
	private String serial;
	private String epid;
	
	/**
	 * Only the code "1" gives a wireless record; null or any other code gives wire.
	 */
	public ManagedSensor(String connectionType){
		setConnectionTypeCode(connectionType);
	}

	public String getLocationUrl() {
		return locationUrl;
	}

	/**
	 * Built from the eps part returned by getExtra, which stays null until an eps setter has run.
	 */
	public void loadStatus(Context context) {
		if(SensorInfo.ConnectionType.wire.equals(this.getConnectionType())){
			statusUrl = LinkageTextFormatter.getInstance().buildStateText(context, getExtra());
		}else{
			statusUrl = LinkageTextBuilder.getInstance().buildLinkageText(context, getExtra());
		}
	}

	public String getStatusUrl() {
		return statusUrl;
	}

	/**
	 * Built from the model and the if part; the sensor type's value is passed when a type is set,
	 * otherwise null.
	 */
	public void loadLocation(Context context) {
		if(SensorInfo.ConnectionType.wire.equals(this.getConnectionType())){
			if(this.getType() != null){
				locationUrl = LinkageTextFormatter.getInstance().buildTriggerText(context, this.getModel(), this.getStatus(),this.getType().getValue());
			}else{
				locationUrl = LinkageTextFormatter.getInstance().buildTriggerText(context, this.getModel(), this.getStatus(),null);
			}
		}else{
			if(this.getType() != null){
				locationUrl = LinkageTextBuilder.getInstance().buildPlaceholderText(context, this.getModel(), this.getStatus(),this.getType().getValue());
			}else{
				locationUrl = LinkageTextBuilder.getInstance().buildPlaceholderText(context, this.getModel(), this.getStatus(),null);
			}
		}
	}
	
	public String buildRequestUrl(){
		return LinkageTextFormatter.getInstance().toJson(this);
	}

	// A linkage record: lid and name, the sensor it belongs to (sensorId, epid, serial), and its
	// three JSON parts held by SensorInfo: alarm (detail), if (status) and eps (extra).
	public String getLid() {
		return lid;
	}

	/**
	 * setLid, setLinkageId and setId all write this one lid field, and getLid, getLinkageId, getId
	 * and getKey all read it.
	 */
	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getLinkageId() {
		return lid;
	}

	public void setLinkageId(String lid) {
		this.lid = lid;
	}

	public String getId() {
		return lid;
	}

	public void setId(String id) {
		this.lid = id;
	}

	public String getKey() {
		return lid;
	}

	/**
	 * getName, getLinkageName and getDisplayName all return this same name.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLinkageName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	/** The sensor the linkage belongs to is SensorInfo's sensorId (GetLinkageTask sets it). */
	public String getSubDid() {
		return getSensorId();
	}

	/**
	 * Writes SensorInfo's sensorId, so getSubDid and getDeviceId both read it back.
	 */
	public void setSubDid(String subDid) {
		setSensorId(subDid);
	}

	/** The display name of the sensor the linkage belongs to ("unknow" when not known). */
	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getDeviceId() {
		return getSensorId();
	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	/**
	 * The area is stored as SensorInfo's location.
	 */
	public void setArea(String area) {
		setLocation(area);
	}

	public AlarmMessage getAlarm() {
		return getDetail();
	}

	/**
	 * Storing the object also rebuilds stateJson from it. The String overload parses text into the
	 * existing detail instead, and a bare null argument needs a cast to choose between the two.
	 */
	public void setAlarm(AlarmMessage alarm) {
		setDetail(alarm);
	}

	public void setAlarm(String alarmJson) {
		setStateJson(alarmJson);
	}

	/**
	 * Same effect as setAlarm(String).
	 */
	public void setAlarmJson(String alarmJson) {
		setStateJson(alarmJson);
	}

	public AlarmMessage getAlarmMessage() {
		return getDetail();
	}

	public void setAlarmMessage(AlarmMessage alarm) {
		setDetail(alarm);
	}

	public AlarmMessage getLinkageAlarm() {
		return getDetail();
	}

	public IfCondition getIf() {
		return getStatus();
	}

	/**
	 * setIf and setCondition store the object and rewrite its JSON; setIfJson, setOptions and
	 * setLinkOptions parse text into the object instead.
	 */
	public void setIf(IfCondition condition) {
		setStatus(condition);
	}

	public IfCondition getCondition() {
		return getStatus();
	}

	public void setCondition(IfCondition condition) {
		setStatus(condition);
	}

	public IfCondition getLinkageIf() {
		return getStatus();
	}

	public void setIfJson(String ifJson) {
		setStatusJson(ifJson);
	}

	public void setOptions(String ifJson) {
		setStatusJson(ifJson);
	}

	/**
	 * Returns the stored if text, not a fresh serialization of the current object.
	 */
	public String getLinkOptions() {
		return getStatusJson();
	}

	public void setLinkOptions(String ifJson) {
		setStatusJson(ifJson);
	}

	public ActionList getEps() {
		return getExtra();
	}

	/**
	 * Stores the action list and its JSON text together, so getLinkActions matches it afterward.
	 */
	public void setEps(ActionList eps) {
		setExtra(eps);
	}

	/**
	 * A null list keeps the current actions, but the eps JSON is still rebuilt.
	 */
	public void setActions(List actions) {
		setExtraList(actions);
	}

	public void setEpsJson(String epsJson) {
		setExtraJson(epsJson);
	}

	/**
	 * Serializes the current actions on each call, while getLinkActions returns the stored text.
	 */
	public JSONArray getLinkageEps() {
		return getExtraArray();
	}

	public String getLinkActions() {
		return getExtraJson();
	}

	public void setLinkActions(String epsJson) {
		setExtraJson(epsJson);
	}
}
