/*
 * Models a remote control whose code string carries up to four button states. The parameterized
 * constructor hands every argument to DeviceInfo, then, only when type is telecontrolSensor and
 * code is not blank, splits code on commas and reads each "key=value" pair. Keys b1 to b4 set
 * button1 to button4: PICKUP when the value equals PickupState.PICKUP's value, IDLE for any other
 * value. Buttons not named in code stay null, as do all four for other types or a blank code.
 */
package com.sn.shome.lib.alarm.model;

import com.sn.shome.lib.sensor.SensorConstants.PickupState;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.sensor.SensorConstants.WireType;

public class TelecontrolSensor extends DeviceInfo{
	private PickupState button1;
	private PickupState button2;
	private PickupState button3;
	private PickupState button4;
	
	/**
	 * Leaves all four buttons null.
	 */
	public TelecontrolSensor(){
		
	}
	
	/**
	 * 带参数的构造函数
	 * @param id 遥控器Id
	 * @param name 遥控器名称 
	 * @param location 位置
	 * @param type 传感器类型
	 * @param code 传感器代码
	 * @param useStatus 遥控器使用状态
	 * @param level 线制 
	 * @param group 区域名称
	 * @param description 描述
	 */
	public TelecontrolSensor(String id,String name,String location,SensorType type,String code,
			SwitchState useStatus,WireType level,String group,String description){
		
		super(id, name, location, type, code, useStatus, level, group, description);
		if (SensorType.telecontrolSensor.equals(type)) {
			if(code!=null && !("".equals(code.trim()))){		
				// code is a comma-separated list of button states: b1=...,b2=...,b3=...,b4=...
				String[] codes=code.trim().split(",");
				if(codes!=null && codes.length>0){
					for(String c:codes){
						// A piece with no "=" is skipped, so in "b1=x,junk,b2=y" only b1 and b2
						// are read.
						int i=c.indexOf("=");
						if(i!=-1){
							// Key and value are trimmed, so " b2 = v " matches b2 with value "v";
							// a key repeated later in the list overwrites the earlier state.
							String item=c.substring(0,i).trim();
							String value=c.substring(i+1,c.length()).trim();
							if(item!=null){
								// Keys other than b1 to b4 are ignored.
								if(item.equals("b1")){
									if(PickupState.PICKUP.getValue().equals(value)){
										button1=PickupState.PICKUP;
									}else{
										button1=PickupState.IDLE;
									}
								}else if(item.equals("b2")){
									if(PickupState.PICKUP.getValue().equals(value)){
										button2=PickupState.PICKUP;
									}else{
										button2=PickupState.IDLE;
									}
								}else if(item.equals("b3")){
									if(PickupState.PICKUP.getValue().equals(value)){
										button3=PickupState.PICKUP;
									}else{
										button3=PickupState.IDLE;
									}
								}else if(item.equals("b4")){
									if(PickupState.PICKUP.getValue().equals(value)){
										button4=PickupState.PICKUP;
									}else{
										button4=PickupState.IDLE;
									}
								}
							}

						}
					}
				}
			}
		}
	}

	public PickupState getButton1() {
		return button1;
	}

	public PickupState getButton2() {
		return button2;
	}

	public PickupState getButton3() {
		return button3;
	}

	public PickupState getButton4() {
		return button4;
	}

	
}
