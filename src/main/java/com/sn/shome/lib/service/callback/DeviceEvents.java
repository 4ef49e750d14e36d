package com.sn.shome.lib.service.callback;

import java.util.ArrayList;

public class DeviceEvents {
	
	public interface DeviceListListener {

		void onDeviceCount(String did, int count);

		void onDeviceListChanged(ArrayList list);

	}
	
	/**
	 * DataEvents.dispatchUnread calls onDeviceValueChanged with the unread count as text.
	 */
	public interface DeviceValueListener {

		void onDeviceChanged(String did);

		void onDeviceValueChanged(String value, int count);

	}
	
}
