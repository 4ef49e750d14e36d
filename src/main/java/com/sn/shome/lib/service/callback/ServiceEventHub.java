/*
 * Keeps one lazily created shared instance with a single list of ServiceEvents.ServiceListener
 * objects and hands each NsdpService or SmartService to every listener in registration order.
 * register ignores non-listeners and duplicates, and unregister removes one entry.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceEventHub {
	
	private static ServiceEventHub instance = null;
	
	private List listeners;
	
	private ServiceEventHub() {
		listeners = new ArrayList();
	}
	
	public static ServiceEventHub getInstance() {
		
		if (instance == null) {
			instance = new ServiceEventHub();
		}
		
		return instance;
		
	}
	
	/**
	 * The static type NsdpService selects onService(NsdpService), so even a null argument goes to
	 * that overload; dispatchSmartService does the same for SmartService.
	 */
	public void dispatchNsdpService(NsdpService service) {
		Iterator it = listeners.iterator();
		while (it.hasNext())
			((ServiceEvents.ServiceListener)it.next()).onService(service);
	}
	
	public void dispatchSmartService(SmartService service) {
		Iterator it = listeners.iterator();
		while (it.hasNext())
			((ServiceEvents.ServiceListener)it.next()).onService(service);
	}
	
	public void register(Object l) {
		if (l instanceof ServiceEvents.ServiceListener && !listeners.contains(l))
			listeners.add((ServiceEvents.ServiceListener)l);
	}
	
	public void unregister(Object l) {
		if (l instanceof ServiceEvents.ServiceListener)
			listeners.remove((ServiceEvents.ServiceListener)l);
	}

}
