/*
 * Keeps a lazily created shared instance with two listener lists and fans out device count, device
 * list, device change and unread events to DeviceEvents' two listener types. register and
 * unregister file an object by type, so one implementing both joins both lists. register does not
 * check for duplicates, so registering twice delivers each event twice; each unregister call
 * removes one occurrence.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.entity.UnreadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEvents {
	
	private static DataEvents instance;
	
	private List deviceListListeners;
	
	private List deviceValueListeners;
	
	/**
	 * Public, unlike the other hubs, so a new DataEvents gets its own empty lists, separate from
	 * the one getInstance returns.
	 */
	public DataEvents() {
		deviceListListeners = new ArrayList();
		deviceValueListeners = new ArrayList();
	}
	
	public static DataEvents getInstance() {
		
		if (instance == null) {
			instance = new DataEvents();
		}
		
		return instance;
		
	}
	
	/**
	 * Each listener gets String.valueOf(info.unreadCount), so a count of 5 arrives as "5", while
	 * lastCount is passed unchanged. info is read only inside the loop, so with no listeners it is
	 * never touched.
	 */
	public void dispatchUnread(UnreadInfo info) {
		Iterator it = deviceValueListeners.iterator();
		while (it.hasNext())
			((DeviceEvents.DeviceValueListener)it.next()).onDeviceValueChanged(String.valueOf(info.unreadCount), info.lastCount);
	}
	
	public void dispatchDeviceChanged(String did) {
		Iterator it = deviceValueListeners.iterator();
		while (it.hasNext())
			((DeviceEvents.DeviceValueListener)it.next()).onDeviceChanged(did);
	}
	
	/**
	 * Both this and dispatchDeviceList go to deviceListListeners, which holds DeviceCallback
	 * objects.
	 */
	public void dispatchDeviceCount(String did, int count) {
		Iterator it = deviceListListeners.iterator();
		while (it.hasNext())
			((DeviceEvents.DeviceCallback)it.next()).onStatusCode(did, count);
	}
	
	public void dispatchDeviceList(ArrayList list) {
		Iterator it = deviceListListeners.iterator();
		while (it.hasNext())
			((DeviceEvents.DeviceCallback)it.next()).onElemList(list);
	}
	
	public void register(Object l) {
		if (l instanceof DeviceEvents.DeviceCallback)
			deviceListListeners.add((DeviceEvents.DeviceCallback)l);
		if (l instanceof DeviceEvents.DeviceValueListener)
			deviceValueListeners.add((DeviceEvents.DeviceValueListener)l);
	}

	/**
	 * ArrayList.remove drops only the first equal entry, so an object registered twice needs two
	 * calls.
	 */
	public void unregister(Object l) {
		if (l instanceof DeviceEvents.DeviceCallback)
			deviceListListeners.remove(l);
		if (l instanceof DeviceEvents.DeviceValueListener)
			deviceValueListeners.remove(l);
	}

}
