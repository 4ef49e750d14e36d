package com.sn.shome.lib.service.connection;

import android.content.Context;

import com.sn.shome.lib.service.callback.SmartEvents;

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
			SmartEvents.getInstance().dispatchSsid(wifiUtils.getCurrentSsid());
		}
		SmartEvents.getInstance().dispatchWifiEnabled(wifiUtils.isWifiEnabled());
	}
}
