/*
 * Carries one sensor's id, value, type and state as a smack extension named "e" whose toXML
 * returns null. The inner subclasses add settings or a switch state, and each reports its own
 * namespace. Incoming type and switch strings become enum constants by comparing them with each
 * constant's getValue.
 */
package com.sn.shome.lib.g.a.iq;

import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;

import org.jivesoftware.smack.packet.PacketExtension;

public class SensorItem implements PacketExtension {
	private String id;
	private String value;
	private SensorType sensor;
	private String state;
	
	private boolean enabled = false;
	
	public void setId(String id) {
		this.id = id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Takes the first constant whose getValue equals type. A string that matches none of the
	 * listed constants reaches the final else and is also stored as unknow, so sensor is set after
	 * a normal return.
	 */
	public void setSensorType(String type) {
		if(SensorType.beamSensor.getValue().equals(type)) {
			this.sensor = SensorType.beamSensor;
		} else if(SensorType.doorSensor.getValue().equals(type)) {
			this.sensor = SensorType.doorSensor;
		} else if(SensorType.emergencyBtnSensor.getValue().equals(type)) {
			this.sensor = SensorType.emergencyBtnSensor;
		} else if(SensorType.humitureSensor.getValue().equals(type)) {
			this.sensor = SensorType.humitureSensor;
		} else if(SensorType.infraredSensor.getValue().equals(type)) {
			this.sensor = SensorType.infraredSensor;
		} else if(SensorType.smogSensor.getValue().equals(type)) {
			this.sensor = SensorType.smogSensor;
		} else if(SensorType.doorbellSensor.getValue().equals(type)) {
			this.sensor = SensorType.doorbellSensor;
		} else if(SensorType.telecontrolSensor.getValue().equals(type)) {
			this.sensor = SensorType.telecontrolSensor;
		} else if(SensorType.unknow.getValue().equals(type)) {
			this.sensor = SensorType.unknow;
		} else {
			this.sensor = SensorType.unknow; //unknow sensor
		}
	}
	
	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String getElementName() {
		return "e";
	}

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String toXML() {
		return null;
	}
	
	/**
	 * The inner classes are non-static, so each needs an enclosing SensorItem instance. They
	 * inherit every field and setter and override only getNamespace.
	 */
	public class SensorOpItem extends SensorItem {
		@Override
		public String getNamespace() {
			return "ne:m-op";
		}
	}
	
	public class SensorSettingItem extends SensorItem {
		private String level;
		private String label;
		
		public void setLevel(String level) {
			this.level = level;
		}
		
		public void setLabel(String label) {
			this.label = label;
		}
		
		@Override
		public String getNamespace() {
			return "ne:m-s";
		}
	}

	public class SensorPropItem extends SensorItem {

		private SwitchState switchState;

		/**
		 * Only strings equal to ON's or OFF's value set a state. Any other string resets
		 * switchState to null, so null means neither was matched.
		 */
		public void setSwitchState(String switchState) {
			if(SwitchState.ON.getValue().equals(switchState)) {
				this.switchState = SwitchState.ON;
			} else if(SwitchState.OFF.getValue().equals(switchState)) {
				this.switchState = SwitchState.OFF;
			} else {
				this.switchState = null;
			}
		}

		@Override
		public String getNamespace() {
			return "ne:m-p";
		}
	}
}
