/*
 * Only a container for the three-callback listener interface; it has no state or methods of its
 * own.
 */
package com.sn.shome.lib.service.callback;

/**
 * The connection state as SmartHomeManager follows it; NetworkEvents keeps the listeners.
 */
public class ConnectionCallbacks {

	public interface ConnectionListener {

		void onConnected();

		void onDisconnected(String msg);

		/**
		 * The login went through: the session is usable again.
		 */
		void onConnectionRestored();

	}

}
