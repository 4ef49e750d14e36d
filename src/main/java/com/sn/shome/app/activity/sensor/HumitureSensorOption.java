/*
 * Displays a humiture sensor's temperature and humidity. createContentView inflates the layout and
 * keeps its two text views. After super.onCreate returns, onCreate checks the inherited
 * deviceInfo: a HumitureSensor has its readings written into those views, and anything else shows
 * a parameter error and closes the screen.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.lib.alarm.model.HumitureSensor;

/**
* 温湿度的属性设置(界面)
*/
public class HumitureSensorOption extends SensorConfActivity {
	
	private HumitureSensor sensorInfo;
	
	private TextView tempView;
	private TextView humiView;
	
	@Override
	protected View createContentView() {
		final View content = LayoutInflater.from(this).inflate(R.layout.frame_view_sensor_humiture, null);
		tempView = (TextView)content.findViewById(R.id.sensor_temp);
		humiView = (TextView)content.findViewById(R.id.sensor_humi);
		
		return content;
	}
	
	


	@Override
	public void onClick(View v) {
		// Clicks reach the parent handler only when isQuickClick() returns true; other clicks are
		// dropped.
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

		
		if(deviceInfo != null && deviceInfo instanceof HumitureSensor) {
			sensorInfo = (HumitureSensor)deviceInfo;
			
			// String.valueOf shows the raw value, with no unit or formatting added.
			tempView.setText(String.valueOf(sensorInfo.getTemperature()));
			humiView.setText(String.valueOf(sensorInfo.getHumidity()));
		} else {
			showMessageRes(R.string.params_error);
			finish();
		}
		
		
	}



}
