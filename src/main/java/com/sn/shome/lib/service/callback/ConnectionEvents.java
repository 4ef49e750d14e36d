/*
 * Declares the listener contracts that NetworkEvents keeps in separate lists and calls, for Wi-Fi,
 * address, network state, reset, refresh, connect, login, authorization and keep-alive results;
 * several declare no methods. ConnectionListener and ConnectListener both define
 * onConnectFailure(String), and NetworkEvents.notifyError calls it through each list. An object
 * implementing both and registered once therefore gets two calls per error.
 */
package com.sn.shome.lib.service.callback;

import android.net.wifi.WifiInfo;

public class ConnectionEvents {
	
    public interface ScanListener {
    }

    public interface AddressListener {
    	
    	/**
    	 * NetworkEvents.notifyAddressAdded and notifyAddressRemoved pass addr and msg in this
    	 * order.
    	 */
    	void onAddressAdded(String addr, String msg);

    	void onAddressRemoved(String addr, String msg);
    	
    }

	public interface ApListener {
	}

	public interface ConnectivityListener {
	}

	/**
	 * Connect results from ConnectTask, through NetworkEvents.
	 */
	public interface ConnectionListener {

		/**
		 * Reached from notifyAlreadyConnected; a fresh connection calls onConnectSuccess instead.
		 */
		void onConnected();

		void onConnectSuccess();

		/**
		 * Receives notifyError's message exactly as given.
		 */
		void onConnectFailure(String errorMessage);

	}

	/**
	 * Login results from LoginTask and TencentLoginTask, through NetworkEvents.
	 */
	public interface LoginListener {

		/**
		 * onLogined comes from notifyAlreadyAuthenticated, and onLoginSuccess comes from either
		 * form of notifyLoginSuccess.
		 */
		void onLogined();

		void onLoginSuccess();

		void onLoginFailure(String errorMessage);

	}

	public interface ConnectListener {

		void onConnectFailure(String errorMessage);

	}

	/**
	 * Gets the Wi-Fi state through WifiInfoListener.
	 */
	public interface NmaInfoListener extends WifiInfoListener {
	}

	public interface AuthListener {

		/**
		 * Called through NetworkEvents.notifyNotAuthorized, with no details.
		 */
		void onNotAuthorized();

	}

	/**
	 * Keep-alive results: PingTask reports each ping, and the keep-alive loop flushes the session.
	 */
	public interface StateListener {

		void onPingSuccess();

		void onPingFailure(String message);

		/**
		 * Fired by NetworkEvents.flush, not by a ping result.
		 */
		void onSessionSaved();

		void onStateChanged();

	}

	public interface DhcpListener {
	}

	public interface DnsListener {
	}

	public interface GatewayListener {
	}

	public interface NetworkStateListener {
		
    	/**
    	 * notifyNetworkError, notifyNetworkUp and notifyNetworkDown each call one of these across
    	 * the same list.
    	 */
    	void onNetworkError(String msg);
    	
    	void onNetworkUp();
    	
    	void onNetworkDown();
    	
    }
	
	public interface ProxyListener {
	}
	
    /**
     * The home screen's refresh, from NetworkEvents.notifyRefresh.
     */
    public interface ConnectionCallback {
    	void onRefresh();
    }

	public interface ResetListener {
		
    	/**
    	 * notifyReset and notifyResetFailed share one list, so every ResetListener hears both
    	 * outcomes.
    	 */
    	void onReset();
    	
    	void onResetFailed(String msg);
    	
	}

	public interface RoamingListener {
	}

	public interface RouteListener {
	}

	public interface SettingsListener {
	}

	public interface SignalListener {
	}

	public interface WifiInfoListener {

		/**
		 * notifyWifiInfo passes its flag and WifiInfo through unchanged. NmaInfoListener
		 * implementations receive this too, because register files them as WifiInfoListeners.
		 */
		void onWifiChanged(boolean show, WifiInfo wifiInfo);
		
	}

	public interface WifiListener {
		
    	/**
    	 * notifyWifiName, notifyWifiConnected and notifyWifiDisconnected each call one of these
    	 * across the same list.
    	 */
    	void onWifiName(String name);
    	
    	void onWifiConnected();
    	
    	void onWifiDisconnected();
    	
	}
	
	
}
