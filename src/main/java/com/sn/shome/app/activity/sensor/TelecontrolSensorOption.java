package com.sn.shome.app.activity.sensor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.TelecontrolSensor;
import com.sn.shome.lib.utils.LogUtils;

public class TelecontrolSensorOption extends SensorConfActivity {
	
	private TelecontrolSensor telecontrolInfo;
	
	@Override
	protected void handleExtraMessage(Message msg) {
	}

	@Override
	protected View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.frame_view_sensor_telcontrol, null);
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
		// The deviceInfo from the base onCreate must be a TelecontrolSensor, otherwise a parameter
		// error is shown and the screen closes. The four button values are logged for tracing.
		if(deviceInfo instanceof TelecontrolSensor){
			telecontrolInfo = (TelecontrolSensor) deviceInfo;
			LogUtils.debug(TAG, 
					"sensor-control telecontrol:1->"+telecontrolInfo.getButton1()
					+ " \t2->"+telecontrolInfo.getButton2()
					+ " \t3->"+telecontrolInfo.getButton3()
					+ " \t4->"+telecontrolInfo.getButton4());
		}else{
			showMessageRes(R.string.params_error);
			finish();
		}
	}

}
