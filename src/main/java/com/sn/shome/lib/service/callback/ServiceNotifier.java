/*
 * Keeps one lazily created shared instance and forwards key-based value events to the
 * Listeners.ValueListener objects in valueListeners. register and unregister take a key, not a
 * listener: they only call onValueSet or onValueRemoved with that key on each listener, and
 * neither changes a list.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceNotifier {
	
	private static ServiceNotifier instance = null;

	private List pendingListeners;

	private List valueListeners;
	
	private ServiceNotifier() {

		valueListeners = new ArrayList();
		pendingListeners = new ArrayList();
	}
	
	public static ServiceNotifier getInstance() {
		
		if (instance == null) {
			instance = new ServiceNotifier();
		}
		
		return instance;
		
	}
	
	public void unregister(String key) {
		Iterator it = valueListeners.iterator();
		while (it.hasNext())
			((Listeners.ValueListener)it.next()).onValueRemoved(key);
	}
	
	/**
	 * Calls onValueSetWithInfo with the key and DeviceInfo, both unchanged, on every
	 * ValueListener.
	 */
	public void notifyDevice(String key, DeviceInfo info) {
		Iterator it = valueListeners.iterator();
		while (it.hasNext())
			((Listeners.ValueListener)it.next()).onValueSetWithInfo(key, info);
	}
	
	public void register(String key) {
		Iterator it = valueListeners.iterator();
		while (it.hasNext())
			((Listeners.ValueListener)it.next()).onValueSet(key);
	}

}
