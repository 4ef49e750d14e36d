package com.sn.shome.lib.service.callback;

import java.util.ArrayList;

public class DeviceEvents {
	
	/**
	 * The home screen's device count and list, from DataEvents.
	 */
	public interface DeviceCallback {

		void onStatusCode(String did, int count);

		void onElemList(ArrayList list);

	}
	
	/**
	 * DataEvents.dispatchUnread calls onDeviceValueChanged with the unread count as text.
	 */
	public interface DeviceValueListener {

		void onDeviceChanged(String did);

		void onDeviceValueChanged(String value, int count);

	}
	
}
