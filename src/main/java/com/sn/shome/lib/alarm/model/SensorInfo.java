/*
 * Holds a sensor's model, location, type and connection type plus three parts, detail, status and
 * extra, each kept both as an object and as JSON text. The object setters serialize into the text
 * field. The JSON setters create the object on first use and parse the text into it, so both forms
 * follow whichever setter ran last.
 */
package com.sn.shome.lib.alarm.model;

import com.sn.shome.lib.sensor.SensorConstants;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.List;

public class SensorInfo implements Serializable{

	private static final String className = SensorInfo.class.getCanonicalName();
	/**
	 * Wireless has code "1" and wire has "2"; setConnectionTypeCode reads only "1" back as
	 * wireless.
	 */
	public enum ConnectionType{
		/**无线*/
		wireless("1"),
		/**有线*/
		wire("2");
		private final String code;
		ConnectionType(String code){
			this.code = code;
		}
		public String getCode(){
			return this.code;
		}
	}
	
	private ActionList extra = null;
	private IfCondition status = null;
	private AlarmMessage detail = null;
	private String model;
	private String location;
	/**设备id*/
	private String sensorId;
	/**连接类型*/
	private ConnectionType connectionType = ConnectionType.wireless;
	/**设备类型*/
	private SensorConstants.SensorType type;
	private String stateJson;
	private String statusJson;
	private String extraJson;
	private String firmwareVersion;
	
	public SensorInfo(){
		
	}
	
	public void setType(SensorConstants.SensorType type) {
		this.type = type;
	}

	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	public void setDetail(AlarmMessage detail) {
		this.detail = detail;
		// A null detail clears both forms; otherwise stateJson is rebuilt from the new object.
		this.stateJson = detail == null?null: detail.toJson().toString();
	}
	
	public void setExtra(ActionList extra) {
		this.extra = extra;
		this.extraJson = extra == null ? null : extra.toJsonArray().toString();
	}
	
	public void setStatus(IfCondition status) {
		this.status = status;
		this.statusJson = status == null ? null : status.toJson().toString();
	}

	public void setSensorId(String sensorId) {
		this.sensorId = sensorId;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSensorId() {
		return sensorId;
	}
	
	public String getModel() {
		return model;
	}

	public void setStateJson(String stateJson) {
		this.stateJson = stateJson;
		// An existing detail is parsed into in place, so an object given earlier to setDetail
		// takes on the new content.
		if(detail == null){
			detail = new AlarmMessage();
		}
		detail.parseJson(stateJson);
	}

	public SensorConstants.SensorType getType() {
		return type;
	}
	
	public void setStatusJson(String statusJson){
		this.statusJson = statusJson;
		if(status == null){
			status = new IfCondition();
		}
		status.parseJson(statusJson);
	}

	public String getLocation() {
		return location;
	}
	
	public void setExtraJson(String extraJson){
		this.extraJson = extraJson;
		if(extra == null){
			extra = new ActionList();
		}
		extra.parseJson(extraJson);
	}

	public AlarmMessage getDetail() {
		return detail;
	}

	/**
	 * Null or any code other than "1", including "2", selects wire, even though the field itself
	 * starts as wireless.
	 */
	public void setConnectionTypeCode(String connectionTypeCode) {
		if("1".equals(connectionTypeCode)){
			this.setConnectionType(ConnectionType.wireless);
		}else{
			this.setConnectionType(ConnectionType.wire);
		}
	}

	public IfCondition getStatus() {
		return status;
	}

	public ActionList getExtra() {
		return extra;
	}

	public String getStateJson() {
		return stateJson;
	}

	public String getStatusJson() {
		return statusJson;
	}

	public String getExtraJson() {
		return extraJson;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}
	
	/**
	 * Serializes extra on each call instead of returning extraJson, and returns null when no extra
	 * has been set.
	 */
	public JSONArray getExtraArray(){
		return extra != null ? extra.toJsonArray() : null;
	}
	
	@SuppressWarnings("rawtypes")
	public void setExtraList(List items) {
		if(extra == null){
			extra = new ActionList();
		}
		// Null items leave the current items in place, and the JSON is then rebuilt from whatever
		// extra holds.
		if(items != null){
			extra.setItems(items);
		}
		this.extraJson = extra == null ? null : extra.toJsonArray().toString();
	}
}
