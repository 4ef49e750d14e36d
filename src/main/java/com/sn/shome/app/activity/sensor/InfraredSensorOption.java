/*
 * Shows an infrared sensor's details in a fixed layout. After super.onCreate, onCreate keeps the
 * inherited deviceInfo in sensorInfo if it is an InfraredSensor; otherwise it shows a parameter
 * error and finishes.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.InfraredSensor;

/**
* 红外--设备详细信息(界面)
*/
public class InfraredSensorOption extends SensorConfActivity {

	//传感器的信息
	private InfraredSensor sensorInfo;


	@Override
	protected View createContentView() {
		final View content = LayoutInflater.from(this).inflate(R.layout.frame_view_sensor_infrared, null);

		return content;
	}


	@Override
	public void onClick(View v) {
		// The click is passed to the parent only when isQuickClick() returns true.
		if(isQuickClick()){
			super.onClick(v);
		}
	}

	@Override
	protected void handleExtraMessage(Message msg) {
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(deviceInfo != null && deviceInfo instanceof InfraredSensor) {
			sensorInfo = (InfraredSensor) deviceInfo;

		} else {
			showMessageRes(R.string.params_error);
			finish();
		}

	}



}
