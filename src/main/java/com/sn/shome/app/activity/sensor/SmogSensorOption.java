package com.sn.shome.app.activity.sensor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.SmogDevice;

public class SmogSensorOption extends SensorConfActivity{
	
	private SmogDevice smogSensor;

	@Override
	protected void handleExtraMessage(Message msg) {
	}

	@Override
	protected View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.frame_view_sensor_smog, null);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks reach the base handler only while isQuickClick() allows it.
		if(isQuickClick()){
			super.onClick(v);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The deviceInfo set by the base onCreate must be a SmogDevice. Anything else shows a
		// parameter error and closes the screen.
		if(deviceInfo instanceof SmogDevice){
			smogSensor = (SmogDevice) deviceInfo;
		}else{
			showMessageRes(R.string.params_error);
			finish();
		}
	}

}
