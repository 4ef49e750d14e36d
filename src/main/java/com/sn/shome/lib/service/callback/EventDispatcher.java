/*
 * Routes call and media events to five listener lists, one per SensorCallbacks listener type,
 * through a lazily created shared instance. register and unregister test an object against each
 * type and lock the matching list while adding or removing, so an object implementing several
 * types joins several lists; register skips an object already present. The notify and dispatch
 * methods iterate without taking those locks, so registration changes must not overlap a delivery.
 */
package com.sn.shome.lib.service.callback;

import com.sn.shome.lib.call.VsipManager.PlayParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.telnevio.vsip.events.VsipMessageStatusEventArgs;

public class EventDispatcher {
	
	private static EventDispatcher instance = null;
	
	/**
	 * Holds DeviceDataListener objects and is read by notifyMessageSent, notifyMessageReceived and
	 * notifyMessageSendFailed.
	 */
	private List connectionListeners;
	
	/**
	 * Holds MessageStatusListener objects and is read by dispatchMessage, dispatchMessageStatus
	 * and notifyMessageStatusB.
	 */
	private List messageListeners;
	
	/**
	 * Holds DeviceInfoListener objects and is read by notifyMicHolder, notifyCancelMicFailed,
	 * notifyMicAssigned and notifyMicReleased.
	 */
	private List statusListeners;
	
	/**
	 * Holds DeviceFlagListener objects and is read only by notifyMicOpened.
	 */
	private List wifiListeners;
	
	/**
	 * Holds DeviceStatusListener objects and is read by notifyMediaSpeedFailed, notifyPlay and
	 * notifyMediaSpeed.
	 */
	private List deviceListeners;
	
	/**
	 * Private, so getInstance is the only way to obtain the dispatcher.
	 */
	private EventDispatcher() {
		connectionListeners = new ArrayList();
		messageListeners = new ArrayList();
		statusListeners = new ArrayList();
		wifiListeners = new ArrayList();
		deviceListeners = new ArrayList();
	}
	
	/**
	 * The first call builds the instance; later calls return that same object.
	 */
	public static EventDispatcher getInstance() {
		
		if (instance == null) {
			instance = new EventDispatcher();
		}
		
		return instance;
		
	}
	
	/**
	 * Passes params, id and newStatus unchanged to each MessageStatusListener's onMessageReceived,
	 * in registration order.
	 */
	public void dispatchMessage(PlayParams params, String id, String newStatus) {
		Iterator it = messageListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.MessageStatusListener)it.next()).onMessageReceived(params, id, newStatus);
	}

	/**
	 * Same list as dispatchMessage, but it calls onMessageStatusEvent with the request and the
	 * event args.
	 */
	public void dispatchMessageStatus(PlayParams request, VsipMessageStatusEventArgs args) {
		Iterator it = messageListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.MessageStatusListener)it.next()).onMessageStatusEvent(request, args);
	}

	/**
	 * The five checks run independently. An object implementing DeviceDataListener and
	 * DeviceInfoListener is added to both connectionListeners and statusListeners. The contains
	 * test under each lock stops a second register call from adding a duplicate.
	 */
	public void register(Object l) {
		if (l instanceof SensorCallbacks.DeviceDataListener) {
			synchronized (connectionListeners) {
				if (!connectionListeners.contains(l))
					connectionListeners.add((SensorCallbacks.DeviceDataListener)l);
			}
		}

		if (l instanceof SensorCallbacks.MessageStatusListener) {
			synchronized (messageListeners) {
				if (!messageListeners.contains(l))
					messageListeners.add((SensorCallbacks.MessageStatusListener)l);
			}
		}

		if (l instanceof SensorCallbacks.DeviceInfoListener) {
			synchronized (statusListeners) {
				if (!statusListeners.contains(l))
					statusListeners.add((SensorCallbacks.DeviceInfoListener)l);
			}
		}

		if (l instanceof SensorCallbacks.DeviceFlagListener) {
			synchronized (wifiListeners) {
				if (!wifiListeners.contains(l))
					wifiListeners.add((SensorCallbacks.DeviceFlagListener)l);
			}
		}

		if (l instanceof SensorCallbacks.DeviceStatusListener) {
			synchronized (deviceListeners) {
				if (!deviceListeners.contains(l))
					deviceListeners.add((SensorCallbacks.DeviceStatusListener)l);
			}
		}
	}
	
	/**
	 * Maps to DeviceInfoListener.onDeviceRefresh with the three Strings in the same order.
	 */
	public void notifyMicAssigned(String id, String value, String code) {
		Iterator it = statusListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceInfoListener)it.next()).onDeviceRefresh(id, value, code);
	}

	/**
	 * Maps to onDataC; notifyMessageSent and notifyMessageReceived use onDataA and onDataB on the
	 * same list.
	 */
	public void notifyMessageSendFailed(String id, String value, String code, String params) {
		Iterator it = connectionListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceDataListener)it.next()).onDataC(id, value, code, params);

	}

	/**
	 * The only DeviceDataListener call that carries the fifth data String.
	 */
	public void notifyMessageReceived(String id, String value, String code, String params, String data) {
		Iterator it = connectionListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceDataListener)it.next()).onDataB(id, value, code, params, data);

	}

	/**
	 * Both times are forwarded unchanged to onDeviceTimed; nothing here checks that endTime is not
	 * before startTime.
	 */
	public void notifyMediaSpeed(String gateway, String id, String value, String code, String params, long startTime, long endTime) {
		Iterator it = deviceListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceStatusListener)it.next()).onDeviceTimed(gateway, id, value, code, params, startTime, endTime);
	}

	/**
	 * Maps to DeviceFlagListener.onMegaphoneRequest, the one call that uses wifiListeners.
	 */
	public void notifyMicOpened(String gateway, String id, String value, boolean flag) {
		Iterator it = wifiListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceFlagListener)it.next()).onMegaphoneRequest(gateway, id, value, flag);

	}

	/**
	 * Calls onInfoReceived on the MessageStatusListener list with request, id and endpoint.
	 */
	public void notifyMessageStatusB(PlayParams request, String id, String endpoint) {
		Iterator it = messageListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.MessageStatusListener)it.next()).onInfoReceived(request, id, endpoint);

	}

	/**
	 * Removes the object from each list whose type it implements. An object that was never
	 * registered leaves every list unchanged, since ArrayList.remove just returns false.
	 */
	public void unregister(Object l) {
		if (l instanceof SensorCallbacks.DeviceDataListener) {
			synchronized (connectionListeners) {
				connectionListeners.remove(l);
			}
		}
		if (l instanceof SensorCallbacks.MessageStatusListener) {
			synchronized (messageListeners) {
				messageListeners.remove(l);
			}
		}
		if (l instanceof SensorCallbacks.DeviceInfoListener) {
			synchronized (statusListeners) {
				statusListeners.remove(l);
			}
		}
		if (l instanceof SensorCallbacks.DeviceFlagListener) {
			synchronized (wifiListeners) {
				wifiListeners.remove(l);
			}
		}
		if (l instanceof SensorCallbacks.DeviceStatusListener) {
			synchronized (deviceListeners) {
				deviceListeners.remove(l);
			}
		}
	}

	/**
	 * Maps to onStageChanged, passing latitude before longitude.
	 */
	public void notifyMicReleased(String id, String latitude, String longitude) {
		Iterator it = statusListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceInfoListener)it.next()).onStageChanged(id, latitude, longitude);

	}
	
	public void notifyMessageSent(String id, String value, String code, String params) {
		Iterator it = connectionListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceDataListener)it.next()).onDataA(id, value, code, params);

	}

	/**
	 * Maps to onMediaResult with all five Strings in order.
	 */
	public void notifyMicHolder(String id, String name, String flag, String value, String code) {
		Iterator it = statusListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceInfoListener)it.next()).onMediaResult(id, name, flag, value, code);

	}

	/**
	 * Maps to DeviceInfoListener.onDeviceStatus.
	 */
	public void notifyCancelMicFailed(String id, String name, String flag, String params) {
		Iterator it = statusListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceInfoListener)it.next()).onDeviceStatus(id, name, flag, params);

	}

	/**
	 * Maps to DeviceStatusListener.onDeviceA; notifyPlay uses onDeviceB on the same list.
	 */
	public void notifyMediaSpeedFailed(String gateway, String id, String value, String code) {
		Iterator it = deviceListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceStatusListener)it.next()).onDeviceA(gateway, id, value, code);
	}

	public void notifyPlay(String gateway, String id, String value, String flag) {
		Iterator it = deviceListeners.iterator();
		while (it.hasNext())
			((SensorCallbacks.DeviceStatusListener)it.next()).onDeviceB(gateway, id, value, flag);

	}

}
