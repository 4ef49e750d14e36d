/*
 * Declares listener interfaces that pass call and device notifications to whoever implements them.
 * No implementation is shown here, so the meaning of each String argument lies with the code that
 * fires the callback. Apart from the message-status listener and the boolean and long parameters,
 * every argument is a plain String, so swapped arguments still compile.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.call.VsipManager.PlayParams;

import org.telnevio.vsip.events.VsipMessageStatusEventArgs;

public class SensorCallbacks {
	public interface MessageStatusListener {
		/**
		 * Takes the VSIP library's event object directly, so implementers depend on
		 * org.telnevio.vsip types.
		 */
		void onMessageStatusEvent(PlayParams params, VsipMessageStatusEventArgs eventArgs);

		void onInfoReceived(PlayParams params, String status, String msg);

		void onMessageReceived(PlayParams params, String status, String msg);
	}

	public interface DeviceFlagListener {
		void onMegaphoneRequest(String seid, String val, String flag, boolean defaultVal);
	}

	public interface DeviceDataListener {
		void onDataB(String seid, String oldVal, String oid, String errorMsg, String newVal);

		void onDataA(String ua, String seid, String gatewayIcon, String name);

		void onDataC(String seid, String name, String type, String des);
	}

	public interface DeviceInfoListener {
		void onDeviceStatus(String epid, String binaryInfoName, String binaryInfoManufacturer, String binaryInfoVersion);

		void onMediaResult(String epid, String nid, String textInfoName, String textInfoManufacturer, String textInfoVersion);

		void onDeviceRefresh(String errorCode, String name, String manufacturer);

		void onStageChanged(String name, String manufacturer, String version);
	}

	public interface DeviceStatusListener {
		void onDeviceB(String epid, String seid, String type, String status);

		void onDeviceA(String epid, String seid, String type, String status);

		/**
		 * startTime and endTime are longs whose unit is fixed by the caller; the signature does
		 * not set one.
		 */
		void onDeviceTimed(String epid, String seid, String name, String power, String iconId, long startTime, long endTime);
	}
}
