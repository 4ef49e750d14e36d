package com.sn.shome.lib.service.callback;

/**
 * Listener interfaces that SmartEvents keeps.
 */
public class PlayerEvents {

	/**
	 * Wi-Fi state as WifiStateUpdater reads it after a network change.
	 */
	public interface EventListener {

		void onSsidChanged(String ssid);

		void onWifiStateChanged(boolean enabled);

	}

}
