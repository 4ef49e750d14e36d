/*
 * Holds one sensor's identity, display name, raw value, defence state, wiring mode and two
 * free-text fields, and can turn itself into a type-specific subclass. The ByName setters map text
 * onto the SensorType, SwitchState and WireType enums, and fall back to a default for text they do
 * not recognise. toSpecific then picks a subclass by type and copies all nine fields into it
 * through the full constructor. The setters and getters near the end are aliases for the same
 * fields.
 */
package com.sn.shome.lib.alarm.model;

import java.io.Serializable;

import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.sensor.SensorConstants.WireType;

public class DeviceInfo implements Serializable{
	private String devId;
	private String subDid;
	private String name;
	private SensorType type;
	private String value;
	private SwitchState state;
	private WireType mode; // 接线方式
	private String extra;
	private String remark;
	
	public DeviceInfo(){}

	/**
	 * Stores the arguments as given, with no null checks or parsing. To convert text into enums,
	 * use the ByName setters instead.
	 */
	public DeviceInfo(String devId, String subDid, String name, SensorType type, 
			String value, SwitchState state,WireType mode,String extra,String remark) {
		super();
		this.devId = devId;
		this.subDid = subDid;
		this.name = name;
		this.type = type;
		this.value = value;
		this.state = state;
		this.mode = mode;
		this.extra = extra;
		this.remark = remark;
	}
	
	public void setType(SensorType type) {
		this.type = type;
	}

	public void setState(SwitchState state) {
		this.state = state;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns this same object when the type is null, unknow or any other unlisted value. For each
	 * listed type it returns a new subclass copy, so later changes to the copy do not reach this
	 * object. For example, a smogSensor becomes a SmogDevice, whose constructor reads its pickup
	 * state from value.
	 */
	public DeviceInfo toSpecific() {
		DeviceInfo ret = this;
		if (SensorType.beamSensor.equals(this.getType())) {
			ret = this.toBeam();
		} else if (SensorType.doorSensor.equals(this.getType())) {
			ret = this.toDoor();
		} else if (SensorType.emergencyBtnSensor.equals(this.getType())) {
			ret = this.toEmergency();
		} else if (SensorType.humitureSensor.equals(this.getType())) {
			ret = this.toHumiture();
		} else if (SensorType.infraredSensor.equals(this.getType())) {
			ret = this.toInfrared();
		} else if (SensorType.smogSensor.equals(this.getType())) {
			ret = this.toSmog();
		} else if (SensorType.doorbellSensor.equals(this.getType())) {
			ret = this.toDoorbell();
		} else if (SensorType.telecontrolSensor.equals(this.getType())) {
			ret = this.toTelecontrol();
		}
		return ret;
	}
	
	/**
	 * Compares the text against each type's text value. Null or unrecognised text sets unknow, the
	 * same as unknow's own text, so this method never leaves type null.
	 */
	public void setTypeByName(String sType) {
		if (SensorType.beamSensor.getValue().equals(sType)) {
			this.type = SensorType.beamSensor;
		} else if (SensorType.doorSensor.getValue().equals(sType)) {
			this.type = SensorType.doorSensor;
		} else if (SensorType.emergencyBtnSensor.getValue().equals(sType)) {
			this.type = SensorType.emergencyBtnSensor;
		} else if (SensorType.humitureSensor.getValue().equals(sType)) {
			this.type = SensorType.humitureSensor;
		} else if (SensorType.infraredSensor.getValue().equals(sType)) {
			this.type = SensorType.infraredSensor;
		} else if (SensorType.smogSensor.getValue().equals(sType)) {
			this.type = SensorType.smogSensor;
		} else if (SensorType.doorbellSensor.getValue().equals(sType)) {
			this.type = SensorType.doorbellSensor;
		} else if (SensorType.telecontrolSensor.getValue().equals(sType)) {
			this.type = SensorType.telecontrolSensor;
		} else if (SensorType.unknow.getValue().equals(sType)) {
			this.type = SensorType.unknow;
		} else {
			this.type = SensorType.unknow;
		}
	}

	public String getDevId() {
		return devId;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Only ON's exact text turns the state on. Null or any other text sets OFF.
	 */
	public void setStateByName(String state) {
		if (SwitchState.ON.getValue().equals(state)) {
			this.state = SwitchState.ON;
		} else if (SwitchState.OFF.getValue().equals(state)) {
			this.state = SwitchState.OFF;
		} else {
			this.state = SwitchState.OFF;
		}
	}

	public SensorType getType() {
		return type;
	}
	
	/**
	 * The two wired texts select their own modes. Null or any other text falls back to wireless.
	 */
	public void setModeByName(String sMode) {
		if (WireType.wireless.getValue().equals(sMode)) {
			this.mode = WireType.wireless;
		} else if (WireType.wiredLeft.getValue().equals(sMode)) {
			this.mode = WireType.wiredLeft;
		} else if (WireType.wiredRight.getValue().equals(sMode)) {
			this.mode = WireType.wiredRight;
		} else {
			this.mode = WireType.wireless;
		}
	}

	public SwitchState getState() {
		return state;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public WireType getMode() {
		return mode;
	}
 
	/**
	 * Each to- conversion passes the same nine fields in constructor order, whatever the current
	 * type is. Calling one directly therefore skips the type choice that toSpecific makes.
	 */
	public HumitureSensor toHumiture() {
		return new HumitureSensor(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}
	
	public DoorSensor toDoor() {
		return new DoorSensor(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}
	
	public InfraredSensor toInfrared() {
		return new InfraredSensor(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}
	
	/**
	 * SmogDevice derives its extra state from value only when type is smogSensor.
	 */
	public SmogDevice toSmog() {
		return new SmogDevice(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}
	
	public EmergencyButtonSensor toEmergency() {
		return new EmergencyButtonSensor(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}
	
	public BeamSensor toBeam() {
		return new BeamSensor(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}

	public DoorbellSensor toDoorbell() {
		return new DoorbellSensor(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}

	public TelecontrolSensor toTelecontrol() {
		return new TelecontrolSensor(this.devId, this.subDid, this.name, this.type, this.value, this.state, this.mode, this.extra, this.remark);
	}
	
	public String getExtra() {
		return extra;
	}

	public String getRemark() {
		return remark;
	}


	// Names the stores and tasks use. As the sensor parsers fill them: devId is the gateway did,
	// subDid the sensor id, name its display name, value its value, extra its area, state its
	// defence, mode its wiring.
	public String getDid() {
		// devId and did are one field, so setDid and setDevId overwrite each other.
		return devId;
	}

	public void setDid(String did) {
		this.devId = did;
	}

	public String getSubDid() {
		return subDid;
	}

	public void setSubDid(String subDid) {
		this.subDid = subDid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getArea() {
		return extra;
	}

	public SwitchState getDefence() {
		return state;
	}

	/**
	 * Goes through setStateByName, so unrecognised defence text is stored as OFF.
	 */
	public void setDefence(String defence) {
		setStateByName(defence);
	}

	public WireType getWire() {
		return mode;
	}

	/**
	 * Goes through setModeByName, so unrecognised wiring text becomes wireless.
	 */
	public void setWire(String wire) {
		setModeByName(wire);
	}

	public SensorType getDeviceType() {
		return type;
	}

	/**
	 * Goes through setTypeByName, so unrecognised type text becomes unknow, and toSpecific then
	 * returns this object unchanged.
	 */
	public void setDeviceType(String type) {
		setTypeByName(type);
	}
}
