package com.sn.shome.lib.service.connection;

import android.content.Context;

import com.sn.shome.lib.service.callback.NetworkEvents;

class WifiInfoUpdater implements Runnable {

	final NetworkChangeReceiver receiver;
	final Context context;

	WifiInfoUpdater(NetworkChangeReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		WifiUtils wifiUtils = WifiUtils.getInstance(context);

		if (wifiUtils.isWifiEnabled()) {

			String ipaddress = wifiUtils.getIpAddress2();

			// No usable address yet while wifi is enabled
			if (ipaddress == null || "0.0.0.0".equals(ipaddress)) {
				return;
			}

		}
		// isWifiEnabled is read again here, so the flag reflects the state at publish time.
		NetworkEvents.getInstance().notifyWifiInfo(wifiUtils.isWifiEnabled(), wifiUtils.getWifiManager().getConnectionInfo());

	}
}
