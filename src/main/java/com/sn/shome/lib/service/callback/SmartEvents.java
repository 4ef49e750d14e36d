package com.sn.shome.lib.service.callback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that passes the Wi-Fi state on to PlayerEvents.EventListener objects.
 */
public class SmartEvents {

	private static SmartEvents instance = null;

	private List eventListeners = new ArrayList();

	private SmartEvents() {
	}

	public static SmartEvents getInstance() {
		if (instance == null) {
			instance = new SmartEvents();
		}
		return instance;
	}

	public void addListener(Object listener) {
		if (listener instanceof PlayerEvents.EventListener && !eventListeners.contains(listener))
			eventListeners.add(listener);
	}

	public void removeListener(Object listener) {
		eventListeners.remove(listener);
	}

	public void dispatchSsid(String ssid) {
		Iterator it = eventListeners.iterator();
		while (it.hasNext())
			((PlayerEvents.EventListener) it.next()).onSsidChanged(ssid);
	}

	public void dispatchWifiEnabled(boolean enabled) {
		Iterator it = eventListeners.iterator();
		while (it.hasNext())
			((PlayerEvents.EventListener) it.next()).onWifiStateChanged(enabled);
	}

}
