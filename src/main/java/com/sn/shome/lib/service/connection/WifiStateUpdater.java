/*
 * Pushes wifi state to StateListenerHub from a NetworkChangeReceiver thread: first the current
 * SSID, only when wifi is enabled, then the enabled flag in every case.
 */
package com.sn.shome.lib.service.connection;

import android.content.Context;

import com.sn.shome.lib.service.callback.StateListenerHub;

class WifiStateUpdater implements Runnable {

	final NetworkChangeReceiver receiver;
	final Context context;

	WifiStateUpdater(NetworkChangeReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		WifiUtils wifiUtils = WifiUtils.getInstance(context);

		if (wifiUtils.isWifiEnabled()) {
			StateListenerHub.getInstance().dispatchSsid(wifiUtils.getCurrentSsid());
		}
		// isWifiEnabled is read again, so it can differ from the check above if wifi toggles in
		// between.
		StateListenerHub.getInstance().dispatchWifiEnabled(wifiUtils.isWifiEnabled());
	}
}
