/*
 * Android service that finds and tracks devices over SSDP-style multicast. onCreate takes a Wi-Fi
 * multicast lock, gets the shared SsdpClient and starts ReceiveTask, which sends parsed replies to
 * onHttpResponse and NOTIFY messages to dispatchMessage. SearchSender sends searches and publishes
 * the results through SearchCompleteTask. Replies collect in discoveredDevices, a list guarded by
 * locking on itself, and login role results in onResultReceived update each entry's state and the
 * device database. When the socket fails, ReconnectThread reopens it and restarts receiving;
 * stopNsdp sets stopRequested so the receive loop exits at its next check and no new reconnect is
 * started.
 */
package com.sn.shome.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.sn.debug.DebugTracer;
import com.sn.shome.lib.entity.DeviceInfo;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.gateway.GatewayKeys.UserRole;
import com.sn.shome.lib.ssdp.SsdpClient;
import com.sn.shome.lib.ssdp.SsdpResponse;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.Listeners;
import com.sn.shome.lib.service.callback.ServiceNotifier;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsdpService extends Service implements Listeners.ResultListener {

	static final String LOG_TAG = NsdpService.class.getCanonicalName();

	/**
	 * Static so that ReceiveTask and ReconnectThread read the same client; onCreate assigns it,
	 * and ReconnectThread assigns it again when it is null.
	 */
	static SsdpClient nsdpManager = null;

	private DeviceManager deviceStore;

	private final IBinder binder = new LocalBinder();
	
	/**
	 * Hub this service registers with in onCreate and unregisters from in onDestroy.
	 */
	private StateListenerHub eventDispatcher = null;

	/**
	 * Devices that answered the current search; every read and write locks on the list itself, and
	 * SearchSender clears it before each search.
	 */
	List<DeviceInfo> discoveredDevices = new ArrayList<DeviceInfo>();

	/**
	 * Replaced with a new thread whenever startReconnectThread finds the current one not alive,
	 * because a Java Thread can be started only once.
	 */
	private ReconnectThread reconnectThread = new ReconnectThread();

	Handler handler = new NsdpHandler(this);

	/**
	 * Set by stopNsdp and polled by ReceiveTask's loop and its error handlers.
	 */
	boolean stopRequested = false;

	/**
	 * Carries only an action; callers add the app's package so that start and stop reach this
	 * app's service.
	 */
	public static Intent createServiceIntent() {
		return new Intent("com.sn.shome.lib.service.NsdpService");
	}
	
	private void setStopRequested(boolean stop) {
		this.stopRequested = stop;
	}

	/**
	 * Retries opening the SSDP socket until the shared client reports enabled, then starts a new
	 * receive thread; interrupting it through stopReconnectThread ends it during any of its
	 * sleeps.
	 */
	public class ReconnectThread extends Thread {

		private int failureCount;

		public ReconnectThread() {
			failureCount = 0;
		}

		/**
		 * Back-off by failure count: up to 7 gives 10 s, 8 to 13 gives 60 s, 14 to 20 gives 300 s,
		 * above 20 gives 600 s; for example a count of 15 waits 300 s.
		 */
		private int getRetryDelaySeconds() {
			if (failureCount > 20) {
				return 600;
			} else if (failureCount > 13) {
				return 300;
			} else if (failureCount > 7) {
				return 60;
			} else
				return 10;
		}

		@Override
		public void run() {
			LogUtils.debug(LOG_TAG, "NsdpReconnectionThread running ....");
			DebugTracer.getInstance().log("NSDP", "NsdpReconnectionThread running ....");
			try {
				// The condition is checked before each pass, so a client that is already enabled
				// makes the thread exit at once, and the loop ends as soon as a pass leaves the
				// client enabled.
				while ((nsdpManager == null) || (!nsdpManager.isEnabled())) {
					Thread.sleep(getRetryDelaySeconds() * 1000);
					DebugTracer.getInstance().log("NSDP", "Nsdp Reconnection running...");
					if (null == nsdpManager) {
						DebugTracer.getInstance().log("NSDP", "NsdpReconnectionThread null == mNsdpManager");
						// With no client yet, one is fetched and given 2 s before its state is
						// checked.
						nsdpManager = SsdpClient.getInstance();

						Thread.sleep(2000);
					}
					
					// Close, wait 5 s, reopen, wait 2 s, then check again; on failure the outer
					// loop waits out the back-off before the next try.
					if (!nsdpManager.isEnabled()) {
						nsdpManager.close();

						Thread.sleep(5000);

						SsdpClient.open();
						
						Thread.sleep(2000);
						
						if (nsdpManager.isEnabled()) {
							DebugTracer.getInstance().log("NSDP", "Nsdp Reconnection Seccuss.");
							startReceiveThread();
							onSocketRecreated();
						} else {
							DebugTracer.getInstance().log("NSDP", "Nsdp Reconnection Failure.");
						}

					} else {
						// The client is already enabled, for example one just fetched, so only
						// receiving and the hook need restarting.
						DebugTracer.getInstance().log("NSDP", "Nsdp Reconnection Seccuss.");
						startReceiveThread();
						onSocketRecreated();
					}
				}

			} catch (InterruptedException e) {
				LogUtils.debug(LOG_TAG, "reconnect is interrupted ");
			}
		}
	}

	final boolean isRepeatedMessage(SsdpResponse response) {

		String key = response.host + "&" + (response.nts == null ? "" : response.nts);
		String lastSerialNumber = recentMessages.get(key);
		
		boolean isRepeated = false;
		if (recentMessages.containsKey(key) && response.serialNumber.equals(lastSerialNumber)) {
			isRepeated = true;
		} else {
			recentMessages.put(key, response.serialNumber);
		}

		return isRepeated;
	}
	
	/**
	 * Last serial number per host and nts key; static, so entries outlive a service instance
	 * within the process, and they are only added or replaced.
	 */
	private static Map<String, String> recentMessages = new HashMap<String, String>();
	
	
	/**
	 * Routes a NOTIFY by its NTS value, and any value not listed goes to notifyDeviceDataAdded. nts
	 * must be non-null here because equals is called on it.
	 */
	final void dispatchMessage(SsdpResponse notify) {
		if (notify.nts.equals("nsdp:event")) {			
			StateListenerHub.getInstance().notifyDeviceDataChanged(notify);
		} else if (notify.nts.equals("device:own")) {
			StateListenerHub.getInstance().notifyDeviceDataUpdated(notify);
		} else if (notify.nts.equals("device:online")) {			
			StateListenerHub.getInstance().notifyDataRemoved(notify);
		} else if (notify.nts.equals("device:offline")) {
			StateListenerHub.getInstance().notifyDataRemoved(notify);
		} else if (notify.nts.equals("sensor:study")) {
			// sensor:study, nsdp:epstatus and nsdp:alarm go to dispatchers other than the
			// device-state hub.
			ListenerHub.getInstance().dispatchEvent(notify);
		}else if(notify.nts.equals("nsdp:epstatus")){
			EventDispatcher2.getInstance().notifyMessageReceived(notify);
		}else if(notify.nts.equals("nsdp:alarm")){
			EventDispatcher2.getInstance().notifyMessageReceived(notify);
		} else {
			StateListenerHub.getInstance().notifyDeviceDataAdded(notify);
		}

	}

	/**
	 * Starts a reconnect thread only if none is alive, so repeated failures from the receive or
	 * search threads do not stack several reconnect loops.
	 */
	final void startReconnectThread() {

		synchronized (reconnectThread) {
			if (reconnectThread == null || !reconnectThread.isAlive()) {
				LogUtils.error(LOG_TAG, "startNsdpReconnectionThread()");
				DebugTracer.getInstance().log("NSDP", "startNsdpReconnectionThread()");
				reconnectThread = null;
				reconnectThread = new ReconnectThread();
				reconnectThread.setName("Nsdp Reconnection Thread");
				reconnectThread.start();
			}
		}

	}

	/**
	 * Handles a search reply. Any status other than 200 is dropped before conversion, and the
	 * converted DeviceInfo is added and announced only if no entry with that id is in the current
	 * list.
	 */
	public void onHttpResponse(final SsdpResponse response) {

		if (response.statusCode != 200) {
			return;
		}
		long time = System.currentTimeMillis();
		LogUtils.debug(LOG_TAG, "receive time: " + time);
		DeviceInfo deviceInfo = DeviceManager.getInstance(this).toDeviceRecord(response);

		// The lock makes the duplicate check and the add atomic against other replies,
		// SearchSender's clear and SearchCompleteTask's snapshot.
		synchronized (discoveredDevices) {

			// Matching ignores case and uses the reply's usn; a match returns before any notice,
			// so each device is reported once per search.
			for (DeviceInfo discoveredDevice : discoveredDevices) {
				if (discoveredDevice.did.equalsIgnoreCase(response.usn)) {
					return;
				}
			}

			discoveredDevices.add(deviceInfo);

			// State 1 leads straight to reporting sensors; any other state starts a BeAdmin login
			// check and, for a recognized type, resets the state to 0 before notifying.
			if (deviceInfo.state == 1) {
				DeviceManager.getInstance(this).reportSensorList(deviceInfo.did, deviceInfo.sensorList);
			} else {
				// start login thread
				new LoginRoleThread(this, deviceInfo.did, UserRole.BeAdmin).start();
				if(DeviceTypeUtils.isDeviceTypeValue(deviceInfo.type)) {
					deviceInfo.state = 0;
					ServiceNotifier.getInstance().notifyDevice(deviceInfo.did,deviceInfo);
				}

			}

			StateListenerHub.getInstance().notifyKeyEvent(deviceInfo);

			// notify search complete
			boolean isNsdpSearch = DeviceManager.getInstance(
					getApplicationContext()).isSearching();
			LogUtils.debug(LOG_TAG, "notify search complete isNsdpSearch = "
					+ isNsdpSearch);
			// When DeviceManager reports no active search, each new reply publishes the whole list
			// again; the task's thread waits on the same lock until this method returns.
			if (!isNsdpSearch) {
				Thread searchCompletednotify = new Thread(
						new SearchCompleteTask());
				searchCompletednotify.start();
			}

		} // synchronized

	}

	/**
	 * Does work only when LOGIN_STATUS is true in nexuc_preferences. It then removes the stored
	 * record for this device if that record exists, has a did, has a blank nid and the role is
	 * BeUser or BeAdmin; Admin and User leave the record as it is.
	 */
	private class LoginRoleThread extends Thread {
		private String deviceId = null;
		private UserRole role = null;
		private Context context = null;

		public LoginRoleThread(Context context, String deviceId, UserRole role) {
			super();
			this.deviceId = deviceId;
			this.role = role;
			this.context = context;
		}

		@Override
		public void run() {
			SharedPreferences preferences = PrefsUtils.getPreferences("nexuc_preferences");
			boolean isLogin = preferences.getBoolean("LOGIN_STATUS", false);
			if (isLogin) {

			DeviceRecord device = com.sn.shome.lib.database.DeviceManager.getInstance(context).getMessageById(deviceId);

			if (null != device && device.did != null) {
				if (device.nid == null || "".equals(device.nid.trim())) {
					if (role == UserRole.BeUser) {
						com.sn.shome.lib.database.DeviceManager.getInstance(context).removeMessage(deviceId);
					} else if (role == UserRole.BeAdmin) {

						com.sn.shome.lib.database.DeviceManager.getInstance(context).removeMessage(deviceId);

					} else if (role == UserRole.Admin) {

					} else if (role == UserRole.User) {

					}
				}
			}
		
			super.run();
		}
	}

	}

	
	@Override
	public void onResultReceived(String deviceId, UserRole role) {
		if (deviceId == null || deviceId.trim().length() == 0 || role == null) {
			return;
		}

		synchronized (discoveredDevices) {
			for (DeviceInfo deviceInfo : discoveredDevices) {
				if (!deviceInfo.did.equalsIgnoreCase(deviceId)) {
					continue;
				}

				// The version is normalized before it is copied into the stored record below.
				if (deviceInfo.version != null && deviceInfo.version.trim().length() > 0) {
					deviceInfo.version = Version.extractVersion(deviceInfo.version);
				}

				if (role == UserRole.Admin) {
					DeviceRecord device = com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).getMessageById(deviceId);

					device.did = deviceInfo.did;
					// A blank incoming nid keeps the nid already stored.
					if (deviceInfo.nid != null && !"".equals(deviceInfo.nid.trim())) {
						device.nid = deviceInfo.nid;

					}

					device.type = deviceInfo.type;
					device.name = deviceInfo.name;
					device.ownerId = deviceInfo.version;
					device.isOwned = 1;

					com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext())
							.saveMessage(device);
					deviceInfo.state = 2;
				} else if (role == UserRole.User) {
					DeviceRecord device = com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).getMessageById(deviceId);

					device.did = deviceInfo.did;
					if (deviceInfo.nid != null && !"".equals(deviceInfo.nid.trim())) {
						device.nid = deviceInfo.nid;
					}

					device.type = deviceInfo.type;
					device.name = deviceInfo.name;
					device.ownerId = deviceInfo.version;
					device.isOwned = 2;

					com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext())
							.saveMessage(device);
					deviceInfo.state = 3;
				} else if (role == UserRole.BeUser) {
					deviceInfo.state = 4;

					new LoginRoleThread(this, deviceInfo.did,
							UserRole.BeUser).start();
				}
			
				// Recognized device types go to ServiceNotifier after any role, including roles
				// that changed nothing else.
				if(DeviceTypeUtils.isDeviceTypeValue(deviceInfo.type)){
					ServiceNotifier.getInstance().notifyDevice(deviceInfo.did,deviceInfo);
				}
			}
		}// end synchronized
	}

	/**
	 * Publishes a copy so listeners do not see later adds or clears; copying under the lock waits
	 * for any reply still being processed.
	 */
	class SearchCompleteTask implements Runnable {
		
		@Override
		public void run() {
			long time = System.currentTimeMillis();
			LogUtils.debug(LOG_TAG, "notify search complete time: " + time);
			
			synchronized (discoveredDevices) {
				
				LogUtils.debug(LOG_TAG, "NsdpSearchSuccess " +discoveredDevices.size());
				List<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
				infoList.addAll(discoveredDevices);
				StateListenerHub.getInstance().notifyListItems(infoList);
			}
			
		}
	}

	/**
	 * Each call creates and starts its own sender thread.
	 */
	public void startSendingSearch() {
		Thread sender = new Thread(new SearchSender(this),
				"Send Search Message Thread.");
		sender.start();
	}

	public void startReceiveThread() {
		Thread receiver = new Thread(new ReceiveTask(this), "Nsdp Receive Message Thread.");
		receiver.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Gives in-process clients that bind a direct reference to this service instance.
	 */
	public class LocalBinder extends Binder {
		public NsdpService getService() {
			return NsdpService.this;
		}
	}

	/**
	 * Hook with no body here; called from onCreate and after each socket reopen by ReconnectThread
	 * and ReceiveTask.
	 */
	public void onSocketRecreated() {

	}

	@Override
	public void onCreate() {
		LogUtils.debug(LOG_TAG, "NsdpService onCreate");
		// The multicast lock lets Wi-Fi deliver multicast packets to this app, which SSDP
		// discovery needs; it is reference counted, so each acquire needs a matching release.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock lock = wifiManager.createMulticastLock("multicastLock");
		lock.setReferenceCounted(true);
		lock.acquire();

		deviceStore = DeviceManager.getInstance(this);
		// The client is fetched before the receive thread starts, because ReceiveTask reads
		// nsdpManager straight away.
		nsdpManager = SsdpClient.getInstance();
		eventDispatcher = StateListenerHub.getInstance();
		eventDispatcher.addListener(this);
		reconnectThread = new ReconnectThread();
		startReceiveThread();
		onSocketRecreated();
	}

  	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		
		// Announces every start command to broadcast receivers.
		Intent in = new Intent("com.sn.shome.lib.ACTION_NSDP_SERVICE_START");
		sendBroadcast(in);
  		
		// START_STICKY has the system recreate the service if it is killed after starting.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public void onDestroy() {
		
		Intent intent = new Intent("com.sn.shome.lib.ACTION_NSDP_SERVICE_DESTORY");
		sendBroadcast(intent);
		eventDispatcher.removeListener(this);

		stopNsdp();
		super.onDestroy();
	}

	public void stopNsdp() {
		// The flag is set first so the receive loop and its error handlers see it before the
		// client is reset, and so they do not start a new reconnect.
		setStopRequested(true);
		this.stopReconnectThread();
		nsdpManager.reset();
	}

	public void stopReconnectThread() {
		LogUtils.error(LOG_TAG, "interrupt Nsdp ReconnectionThread()");
		synchronized(reconnectThread)
		{
		// Interrupting wakes the thread from any sleep, and its catch block then ends it.
		reconnectThread.interrupt();
		}
	}

}
