/*
 * Resolves a code string into an icon drawable id, a name string id and, in one mode, a localized
 * tip text. The constructor picks one mapping routine by ElemMode and runs it once; the getters
 * then only read the results. Sensor, SensorAdd, Linkage and SensorIcon compare the code with
 * SensorType values, while Elem looks it up in ElemType. Host and NS select no routine, so iconRes
 * and nameRes stay 0 and tips stays null. Codes that are unknown or null fall back to an unknown
 * icon and R.string.other, except in Elem mode, where a null code leaves the fields unset.
 */
package com.sn.shome.app.elem;

import android.content.Context;

import com.sn.shome.R;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;

/**
 * element info
 */
public class ElemInfo {

	/**
	 * Used only to load the tips text; it stays null when the two-argument constructor is used.
	 */
	private Context context;
	private String sensorCode;
	/**
	 * 0 when no mapping routine ran, e.g. for Host or NS mode.
	 */
	private int iconRes;
	/**
	 * Filled only in SensorAdd mode and only when a context is available; otherwise null.
	 */
	private String tips;
	private int nameRes;

	public enum ElemMode {
		Host, Sensor, NS, SensorAdd, Linkage, Elem, SensorIcon
	}

	/**
	 * Handles only Sensor, SensorAdd and Linkage; Elem, SensorIcon, Host or NS passed here leave
	 * iconRes and nameRes at 0.
	 */
	public ElemInfo(Context context, String sensorCode, ElemMode mode) {
		this.context = context;
		this.sensorCode = sensorCode;
		if (ElemMode.Sensor.equals(mode)) {
			applySensorInfo(sensorCode);
		} else if (ElemMode.SensorAdd.equals(mode)) {
			applySensorAddInfo(context, sensorCode);
		} else if (ElemMode.Linkage.equals(mode)) {
			applyLinkageInfo(sensorCode);
		}
	}

	/**
	 * Never assigns context, yet covers all five mapping modes; in SensorAdd mode tips therefore
	 * stays null.
	 */
	public ElemInfo(String sensorCode, ElemMode mode) {
		this.sensorCode = sensorCode;
		if (ElemMode.Sensor.equals(mode)) {
			applySensorInfo(sensorCode);
		} else if (ElemMode.SensorAdd.equals(mode)) {
			// Passes the context field, which is still null in this constructor, so only the icon
			// and name get set.
			applySensorAddInfo(context, sensorCode);
		} else if (ElemMode.Linkage.equals(mode)) {
			applyLinkageInfo(sensorCode);
		} else if (ElemMode.Elem.equals(mode)) {
			applyElemInfo(sensorCode);
		} else if (ElemMode.SensorIcon.equals(mode)) {
			applySensorIcon(sensorCode);
		}
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getTips() {
		return tips;
	}

	public int getNameRes() {
		return nameRes;
	}

	/**
	 * 应用传感器操作提示
	 */
	private void applySensorAddInfo(Context context, String code) {
		if (code != null) {
			if (code.equals(SensorType.doorbellSensor.getValue())) {
				iconRes = R.drawable.sensor_add_guide_doorbell;
				nameRes = R.string.doorbellSensor;
				// The null check lets the icon and name be set even when no context is available
				// to load text.
				if (context != null) {
					tips = context.getString(R.string.add_sensor_doorbell_option_tips);
				}
			} else if (code.equals(SensorType.doorSensor.getValue())) {
				iconRes = R.drawable.sensor_add_guide_door;
				nameRes = R.string.doorSensor;
				if (context != null) {
					tips = context.getString(R.string.add_sensor_door_option_tips);
				}
			} else if (code.equals(SensorType.emergencyBtnSensor.getValue())) {
				iconRes = R.drawable.sensor_add_guide_emergencybtn;
				nameRes = R.string.emergencyBtnSensor;
				if (context != null) {
					tips = context.getString(R.string.add_sensor_emergencyBtn_option_tips);
				}
			} else if (code.equals(SensorType.humitureSensor.getValue())) {
				iconRes = R.drawable.sensor_add_guide_humiture;
				nameRes = R.string.humitureSensor;
				if (context != null) {
					tips = context
							.getString(R.string.add_sensor_humiture_option_tips);
				}
			} else if (code.equals(SensorType.infraredSensor.getValue())) {
				iconRes = R.drawable.sensor_add_guide_infrared;
				nameRes = R.string.infraredSensor;
				if (context != null) {
					tips = context
							.getString(R.string.add_sensor_infrared_option_tips);
				}
			} else if (code
					.equals(SensorType.telecontrolSensor.getValue())) {
				iconRes = R.drawable.sensor_add_guide_telecontrol;
				nameRes = R.string.telecontrolSensor;
				if (context != null) {
					tips = context
							.getString(R.string.add_sensor_telecotrol_option_tips);
				}
			} else if (code.equals(SensorType.smogSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_smog;
				nameRes = R.string.smogSensor;
				if (context != null) {
					tips = context
							.getString(R.string.none);
				}
			} else if (code.equals(SensorType.beamSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_beam;
				nameRes = R.string.beamSensor;
				if (context != null) {
					tips = context
							.getString(R.string.none);
				}
			} else {
				iconRes = R.drawable.icon_sensor_unknown;
				nameRes = R.string.other;
				if (context != null) {
					tips = context.getString(R.string.none);
				}
			}
		} else {
			iconRes = R.drawable.icon_sensor_unknown;
			nameRes = R.string.other;
			if (context != null) {
				tips = context.getString(R.string.none);
			}
		}
	}

	/**
	 * 应用传感器图标
	 */
	private void applySensorIcon(String code) {
		if (code != null) {
			if (code.equals(SensorType.beamSensor.getValue())) {
				iconRes = R.drawable.sensor_beam;
				nameRes = R.string.beamSensor;
			} else if (code.equals(SensorType.doorbellSensor
					.getValue())) {
				iconRes = R.drawable.sensor_doorbell;
				nameRes = R.string.doorbellSensor;
			} else if (code.equals(SensorType.doorSensor.getValue())) {
				iconRes = R.drawable.sensor_door;
				nameRes = R.string.doorSensor;
			} else if (code
					.equals(SensorType.emergencyBtnSensor.getValue())) {
				iconRes = R.drawable.sensor_emergencybtn;
				nameRes = R.string.emergencyBtnSensor;
			} else if (code.equals(SensorType.humitureSensor.getValue())) {
				iconRes = R.drawable.sensor_humiture;
				nameRes = R.string.humitureSensor;
			} else if (code
					.equals(SensorType.infraredSensor.getValue())) {
				iconRes = R.drawable.sensor_infrared;
				nameRes = R.string.infraredSensor;
			} else if (code.equals(SensorType.smogSensor.getValue())) {
				iconRes = R.drawable.sensor_smog;
				nameRes = R.string.smogSensor;
			} else if (code
					.equals(SensorType.telecontrolSensor.getValue())) {
				iconRes = R.drawable.sensor_telecontrol;
				nameRes = R.string.telecontrolSensor;
			} else {
				iconRes = R.drawable.icon_sensor_unknown;
				nameRes = R.string.other;
			}
		} else {
			iconRes = R.drawable.icon_sensor_unknown;
			nameRes = R.string.other;
		}
	}

	/**
	 * 应用元素信息
	 */
	private void applyElemInfo(String code) {
		// Unlike the other routines, a null code leaves iconRes and nameRes at 0 instead of
		// applying the unknown fallback.
		if (code != null) {
			boolean flag = false;
			// Scans ElemType in declaration order, and the first exact, case-sensitive match wins;
			// e.g. "0A" gives Doorbell's name and selector icon, while "0a" matches nothing.
			for (ElemType type : ElemType.values()) {
				if (code.equals(type.getCode())) {
					// STB and WirelessAP carry icon 0, so a match on "0F" or "15" still leaves
					// iconRes 0.
					iconRes = type.getIconRes();
					nameRes = type.getNameRes();
					flag = true;
					break;
				}
			}
			// flag tells a real match apart from a miss, so that only a miss takes the unknown
			// linkage icon.
			if (!flag) {
				iconRes = R.drawable.icon_linkage_unknown;
				nameRes = R.string.other;
			}
		}
	}

	/**
	 * 应用联动信息
	 */
	private void applyLinkageInfo(String code) {
		// Linkage mode covers the eight sensor types plus switchSensor, which takes the name
		// R.string.ns.
		if (code != null) {
			if (code.equals(SensorType.beamSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_beam;
				nameRes = R.string.beamSensor;
			} else if (code.equals(SensorType.doorbellSensor
					.getValue())) {
				iconRes = R.drawable.icon_linkage_doorbell;
				nameRes = R.string.doorbellSensor;
			} else if (code.equals(SensorType.doorSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_door;
				nameRes = R.string.doorSensor;
			} else if (code
					.equals(SensorType.emergencyBtnSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_emergencybtn;
				nameRes = R.string.emergencyBtnSensor;
			} else if (code.equals(SensorType.humitureSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_humiture;
				nameRes = R.string.humitureSensor;
			} else if (code
					.equals(SensorType.infraredSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_infrared;
				nameRes = R.string.infraredSensor;
			} else if (code.equals(SensorType.smogSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_smog;
				nameRes = R.string.smogSensor;
			} else if (code
					.equals(SensorType.telecontrolSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_telecontrol;
				nameRes = R.string.telecontrolSensor;
			} else if (code
					.equals(SensorType.switchSensor.getValue())) {
				iconRes = R.drawable.icon_linkage_switch;
				nameRes = R.string.ns;
			} else {
				iconRes = R.drawable.icon_linkage_unknown;
				nameRes = R.string.other;
			}
		} else {
			iconRes = R.drawable.icon_linkage_unknown;
			nameRes = R.string.other;
		}
	}

	/**
	 * 应用传感器信息
	 */
	private void applySensorInfo(String code) {
		// Sensor mode maps the eight sensor types to icon_sensor_* drawables; any other code, or
		// null, gets the unknown sensor icon and R.string.other.
		if (code != null) {
			if (code.equals(SensorType.beamSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_beam;
				nameRes = R.string.beamSensor;
			} else if (code.equals(SensorType.doorbellSensor
					.getValue())) {
				iconRes = R.drawable.icon_sensor_doorbell;
				nameRes = R.string.doorbellSensor;
			} else if (code.equals(SensorType.doorSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_door;
				nameRes = R.string.doorSensor;
			} else if (code
					.equals(SensorType.emergencyBtnSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_emergencybtn;
				nameRes = R.string.emergencyBtnSensor;
			} else if (code.equals(SensorType.humitureSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_humiture;
				nameRes = R.string.humitureSensor;
			} else if (code
					.equals(SensorType.infraredSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_infrared;
				nameRes = R.string.infraredSensor;
			} else if (code.equals(SensorType.smogSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_smog;
				nameRes = R.string.smogSensor;
			} else if (code
					.equals(SensorType.telecontrolSensor.getValue())) {
				iconRes = R.drawable.icon_sensor_telecontrol;
				nameRes = R.string.telecontrolSensor;
			} else {
				iconRes = R.drawable.icon_sensor_unknown;
				nameRes = R.string.other;
			}
		} else {
			iconRes = R.drawable.icon_sensor_unknown;
			nameRes = R.string.other;
		}
	}

}
