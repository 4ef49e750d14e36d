package com.sn.shome.lib.alarm.model;

import com.sn.shome.lib.sensor.SensorConstants.PickupState;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.sensor.SensorConstants.WireType;

/**
 * A smog sensor whose pickup state is read from the value text. smogState stays null for any other
 * type.
 */
public class SmogDevice extends DeviceInfo {

	private PickupState smogState;

	public SmogDevice() {

	}

	public SmogDevice(String devId, String subDid, String name,
			SensorType type, String value, SwitchState state, WireType mode,
			String extra, String remark) {
		super(devId, subDid, name, type, value, state, mode, extra, remark);
		// derive the smog state from the text after "=" in value
		if (SensorType.smogSensor.equals(type) && value != null
				&& !"".equals(value.trim())) {

			// Uses the text after the first "=", untrimmed. For example, "a=1" gives "1". With no
			// "=", or "=" as the last character, the whole trimmed value is used. Only the local
			// variable changes, so getValue still returns the original text.
			int index = value.indexOf("=");
			if (index != -1 && index + 1 < value.length())
				try {
					value = value.substring(index + 1, value.length());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			else
				value = value.trim();

			// Matches when the state value ends with the extracted text. Anything unmatched
			// defaults to IDLE.
			if (PickupState.IDLE.getValue().endsWith(value)) {
				smogState = PickupState.IDLE;
			} else if (PickupState.PICKUP.getValue().endsWith(value)) {
				smogState = PickupState.PICKUP;
			} else {
				smogState = PickupState.IDLE;
			}

		}

	}

}
