package com.sn.shome.lib.alarm.model;

import android.content.Context;

import com.sn.shome.lib.service.connection.LinkageTextBuilder;
import com.sn.shome.lib.service.connection.LinkageTextFormatter;

public class ManagedSensor extends SensorInfo{
	private static final String className = ManagedSensor.class.getCanonicalName();
	private String statusUrl;
	private String locationUrl;
	
	/**
	 * Only "1" yields wireless. Null or any other code yields wire.
	 */
	public ManagedSensor(String connectionType){
		setConnectionTypeCode(connectionType);
	}

	public String getLocationUrl() {
		return locationUrl;
	}

	/**
	 * Wired sensors build their text with LinkageTextFormatter, and wireless ones with
	 * LinkageTextBuilder. Both read the current extra list.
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
	 * Call after model, status and type are set. A null type is passed through as null rather than
	 * skipped.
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
	
	/**
	 * The JSON is built from this object's current fields.
	 */
	public String buildRequestUrl(){
		return LinkageTextFormatter.getInstance().toJson(this);
	}
}
