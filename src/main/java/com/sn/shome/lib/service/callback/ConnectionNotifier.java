/*
 * Only a container for a listener interface with connected, connecting and disconnected callbacks.
 */
package com.sn.shome.lib.service.callback;

/**
 * The connection state as SmartService follows it; NetworkEvents keeps the listeners.
 */
public class ConnectionNotifier {

	public interface ConnectionListener {

		void onConnected();

		void onConnecting();

		void onDisconnected(String msg);

	}

}
