/*
 * Models an infrared sensor that turns the state1 text into a PickupState once, in the
 * constructor, after handing every argument to DeviceInfo.
 */
package com.sn.shome.lib.alarm.model;

import com.sn.shome.lib.sensor.SensorConstants.PickupState;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.sensor.SensorConstants.WireType;

public class InfraredSensor extends DeviceInfo{

	private PickupState state5;

	public InfraredSensor(){
		
	}
	
	public InfraredSensor(String deviceId,
			String deviceSerial,
			String deviceName,
			SensorType deviceType,
			String position, SwitchState soundSwitch,
			WireType sendWireType, 
			String state1,
			String alarmDeviceName)
	{
		super(deviceId, deviceSerial, deviceName, deviceType, position, soundSwitch, sendWireType, state1, alarmDeviceName);
		// state5 is set only for an infraredSensor type with non-blank state1; otherwise, and with
		// the no-argument constructor, it stays null.
		if(SensorType.infraredSensor.equals(deviceType)
				&& state1 != null 
				&& !"".equals(state1.trim())){
			int index = state1.indexOf("=");
			// For "s=x" only "x" is compared; with no '=' or a trailing '=' the whole trimmed text
			// is used.
			if(index == -1 || index +1 >= state1.length()){
				state1 = state1.trim();
			}else{
				try{
					state1 = state1.substring(index+1,state1.length());
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
			// A value matches when the enum's value ends with the parsed text, and IDLE is checked
			// first; text matching neither falls back to IDLE.
			if(PickupState.IDLE.getValue().endsWith(state1)){
				state5 = PickupState.IDLE;
			}else if(PickupState.PICKUP.getValue().endsWith(state1)){
				state5 = PickupState.PICKUP;
			}else{
				state5 = PickupState.IDLE;
			}
		}
	}
}
