/*
 * Models a beam sensor whose alarm threshold is parsed once from the state1 text in the
 * constructor, after all nine arguments go to DeviceInfo; getThreshold returns the result.
 */
package com.sn.shome.lib.alarm.model;

import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.sensor.SensorConstants.WireType;

public class BeamSensor extends DeviceInfo{

	private float threshold;
	
	public BeamSensor(){
		// Both constructors start from the same 0.0001 default, which stays whenever the parsing
		// below is skipped or fails.
		threshold = 0.0001f;
	}
	
	public BeamSensor(String deviceId,
			String deviceSerial,
			String deviceName,
			SensorType deviceType,
			String position, SwitchState soundSwitch,
			WireType sendWireType, 
			String state1,
			String alarmDeviceName)
	{
		super(deviceId, deviceSerial, deviceName, deviceType, position, soundSwitch, sendWireType, state1, alarmDeviceName);
		threshold = 0.0001f;
		// Parsing happens only for a beamSensor type with non-blank state1.
		if(SensorType.beamSensor.equals(deviceType)
				&& state1 != null 
				&& !"".equals(state1.trim())){
			try{
				int index = state1.indexOf("=");
				if(index == -1 || index +1 >= state1.length()){
					// With no '=' or a trailing '=', the whole trimmed text is read as
					// thousandths, e.g. "250" gives 0.25; "t=" fails and keeps the default.
					threshold = Integer.valueOf(state1.trim()) * 1.0f / 1000;
				}else{
					try{
						// The digits after '=' are not trimmed, so "t=1500" gives 1.5 but "t=
						// 1500" throws and keeps the default.
						threshold = Integer.valueOf(state1.substring(index+1,state1.length())) * 1.0f / 1000;
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
	}
	
	public float getThreshold(){
		return this.threshold;
	}
}
