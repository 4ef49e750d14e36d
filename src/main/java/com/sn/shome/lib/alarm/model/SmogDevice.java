package com.sn.shome.lib.alarm.model;

import com.sn.shome.lib.sensor.SensorConstants.PickupState;
import com.sn.shome.lib.sensor.SensorConstants.SensorType;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;
import com.sn.shome.lib.sensor.SensorConstants.WireType;

/**
 * A smog sensor whose pickup state is read from the room text. smogState stays null for any other
 * type.
 */
public class SmogDevice extends DeviceInfo {

	private PickupState smogState;

	public SmogDevice() {

	}

	public SmogDevice(String devId, String name, String serial,
			SensorType type, String room, SwitchState state, WireType mode,
			String extra, String remark) {
		super(devId, name, serial, type, room, state, mode, extra, remark);
		// derive the smog state from the text after "=" in room
		if (SensorType.smogSensor.equals(type) && room != null
				&& !"".equals(room.trim())) {

			// Uses the text after the first "=", untrimmed. For example, "a=1" gives "1". With no
			// "=", or "=" as the last character, the whole trimmed room is used. Only the local
			// variable changes, so getRoom still returns the original text.
			int index = room.indexOf("=");
			if (index != -1 && index + 1 < room.length())
				try {
					room = room.substring(index + 1, room.length());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			else
				room = room.trim();

			// Matches when the state value ends with the extracted text. Anything unmatched
			// defaults to IDLE.
			if (PickupState.IDLE.getValue().endsWith(room)) {
				smogState = PickupState.IDLE;
			} else if (PickupState.PICKUP.getValue().endsWith(room)) {
				smogState = PickupState.PICKUP;
			} else {
				smogState = PickupState.IDLE;
			}

		}

	}

}
