/*
 * Models a temperature and humidity sensor that parses both readings from state1 in the
 * constructor and keeps 0.0 for any reading it cannot read.
 */
package com.sn.shome.lib.alarm.model;

import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.sensor.SensorConstants.WireType;

public class HumitureSensor extends DeviceInfo{

	private float temperature;
	private float humidity;
	
	public HumitureSensor(){
		
	}
	public HumitureSensor(String deviceId,
			String deviceSerial,
			String deviceName,
			SensorType deviceType,
			String position, SwitchState soundSwitch,
			WireType sendWireType, 
			String state1,
			String alarmDeviceName)
	{
		super(deviceId, deviceSerial, deviceName, deviceType, position, soundSwitch, sendWireType, state1, alarmDeviceName);
		temperature = 0.0f;
		humidity = 0.0f;
		
		// Parsing happens only for a humitureSensor type with non-blank state1.
		if(SensorType.humitureSensor.equals(deviceType)
				&& state1 != null 
				&& !"".equals(state1.trim())){
			String[] split = state1.trim().split(",");
			// Exactly two comma-separated items are needed, e.g. "temp=235,humidity=601" gives
			// 23.5 and 60.1; any other count leaves both readings at 0.0.
			if(split.length == 2){
				for(String item:split){
					// Keys are trimmed and matched ignoring case, but numbers are not trimmed, so
					// "temp= 235" fails and leaves 0.0; unknown keys are skipped.
					String[] pair = item.split("=");
					if(pair.length == 2){
						if(pair[0].trim().equalsIgnoreCase("temp")){
							try{
								int temp = Integer.valueOf(pair[1]);
								temperature = temp * 1.0f / 10;
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
						}else if(pair[0].trim().equalsIgnoreCase("humidity")){
							try{
								int temp = Integer.valueOf(pair[1]);
								humidity = temp * 1.0f / 10;
							}catch(NumberFormatException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	public float getTemperature(){
		return this.temperature;
	}
	
	public float getHumidity(){
		return this.humidity;
	}
}
