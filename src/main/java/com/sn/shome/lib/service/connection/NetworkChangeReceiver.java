/*
 * Handles connectivity broadcasts for the SmartService it is built with. A CONNECTIVITY_ACTION
 * with a connected active network makes the service check network status, and one with no active
 * network resets its connection state. NETWORK_STATE_CHANGED_ACTION updates the wifi lock on the
 * calling thread, then starts two threads that publish wifi state, SSID and connection info to
 * listeners.
 */
package com.sn.shome.lib.service.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkChangeReceiver.class.getCanonicalName();
	private SmartService service;
	private SharedPreferences preferences = null;

	public NetworkChangeReceiver(SmartService service2) {
		service = service2;
	}

	private void updateWifiInfo(Context context) {
		// A new thread is started for every broadcast; no thread is reused or cancelled.
		Thread wifiInfoUpdater = new Thread(new WifiInfoUpdater(this, context));
		wifiInfoUpdater.start();
	}

	// 开启或者关闭wifi锁
	private void handleWifiStateChange(Context context) {

		WifiUtils wifiUtils = WifiUtils.getInstance(context);

		if (wifiUtils.isWifiEnabled()) {
			wifiUtils.acquireLock();
		} else {
			wifiUtils.releaseLock();
		}
		LogUtils.info(TAG, "Wifi Status change, isEnable : " + wifiUtils.isWifiEnabled());
		LogUtils.info(TAG, "WifiLock IsHeld : " + wifiUtils.isLockHeld());
	}

	public void updateWifiState(Context context) {
		Thread wifiStateUpdater = new Thread(new WifiStateUpdater(this, context));
		wifiStateUpdater.start();

	}

	@Override
	public void onReceive(Context context, Intent intent)

	{
		// Loaded on the first broadcast and kept for the life of this receiver.
		if (preferences == null) {
			preferences = PrefsUtils.getPreferences("nexuc_preferences");
		}
		String action = intent.getAction();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			LogUtils.info(TAG, "action: " + action);
			// The ConnectivityManager comes from the service, not from the broadcast's context.
			ConnectivityManager connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				LogUtils.info(TAG, "Network Type  = " + info.getTypeName());
				LogUtils.info(TAG, "Network State = " + info.getState());

				// A network that is active but not yet connected, such as one still connecting, is
				// only logged.
				if (info.isConnected()) {
					LogUtils.info(TAG, "Network connected");
					service.getNetworkStatus();
				}

			} else {
				LogUtils.warning(TAG, "Network unavailable");
				service.resetConnectionState();
			}
		}

		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// The lock is updated synchronously before the two threads start, so its state is
			// settled before listeners are notified.
			handleWifiStateChange(context);
			updateWifiState(context);
			updateWifiInfo(context);
		}

	}
}
