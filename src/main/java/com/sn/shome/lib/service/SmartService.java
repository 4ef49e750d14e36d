/*
 * Android service that holds one session with the home gateway and exposes the app's device,
 * scene, media, chat and account calls as plain methods on a bound instance. onCreate wires the
 * XmppManager to this service, and startServices then registers the connectivity receiver,
 * connects and takes the Wi-Fi lock; onDestroy undoes those steps through stopServices. Device
 * calls take one of a few routes: local first with a remote fallback; a gateway type and version
 * check ahead of the local attempt; local only, answering 3 when a jid is present; or a direct
 * pass to SmartHomeManager, VsipManager, MediaManager or ChatManager. When a fallback has no jid,
 * getDefaultErrorCode picks the result from a stored device type. The SharedPreferences loaded in
 * onCreate hold the saved domain list and service name, and the database stores supply cached
 * records and links.
 */
package com.sn.shome.lib.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.sn.net.ConnectLog;
import com.sn.net.dns.HostResolver;
import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.config.ConfigManager;
import com.sn.shome.lib.connect.TaskManager;
import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.entity.UnreadInfo;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.call.ChatCountManager;
import com.sn.shome.lib.call.ChatManager;
import com.sn.shome.lib.device.manager.DeviceManager;
import com.sn.shome.lib.call.MediaManager;
import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.call.SecureDownloader;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.call.UpgradeManager;
import com.sn.shome.lib.call.VsipManager;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.data.model.Alarm;
import com.sn.shome.lib.data.model.DeviceRef;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.database.AccountStore;
import com.sn.shome.lib.database.DeviceStore;
import com.sn.shome.lib.database.LinkStore;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.device.info.DeviceRecord.ProbeState;
import com.sn.shome.lib.gateway.GatewayManager;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.service.callback.ConnectionNotifier;
import com.sn.shome.lib.service.callback.ListenerHub;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.connection.NetworkChangeReceiver;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.NotificationAlerter;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.ToastUtils;
import com.sn.shome.lib.utils.download.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.g.o;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound and started service that fronts the home-automation calls. Most device calls first try the
 * local path on core.manager.DeviceManager, and a true result there returns 0. On false they go to
 * a remote manager when a jid is given, and otherwise return getDefaultErrorCode. The fully
 * qualified database.DeviceManager is a separate class that reads stored records.
 */
public class SmartService extends Service implements ConnectionNotifier.ConnectionListener {

	private static final String TAG = SmartService.class.getCanonicalName();

	/**
	 * Receiver for connectivity and Wi-Fi state broadcasts, built with this service; startServices
	 * registers it and stopServices unregisters it.
	 */
	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);

	/**
	 * Fetched while the service object is constructed, before onCreate; stopServices calls
	 * shutdown on it during onDestroy.
	 */
	private TaskManager taskManager = TaskManager.getInstance(this);

	private SmartHomeManager smartHomeManager;

	private ChatCountManager chatCountManager;

	private MediaManager mediaManager;

	private ConfigManager configManager;

	private VsipManager vsipManager;

	private ChatManager chatManager;

	private UpgradeManager upgradeManager;

	private RosterManager rosterManager;

	private SecureDownloader secureDownloader;

	private GatewayManager gatewayManager;

	private XmppManager xmppManager;

	/**
	 * Reused across startDownload calls: ToastUtils.show receives the previous toast and its
	 * result replaces it.
	 */
	private Toast toast;

	/**
	 * Set from outside through setDownloadThread; startDownload and isDownloading treat a live
	 * thread as a download in progress, and null or a finished thread as none.
	 */
	private Thread downloadThread;

	/**
	 * Null until onCreate loads the preferences file, so getPreferences, getAccountName and
	 * saveDomainInfo depend on onCreate having run first.
	 */
	private SharedPreferences preferences;

	/**
	 * Returned by every onBind, so all clients in this process share the one service instance
	 * through LocalBinder.
	 */
	private final IBinder binder = new LocalBinder();

	public SmartService() {
		// Managers are fetched here, before onCreate. xmppManager is the exception: it is set in
		// onCreate and is null until then.
		this.rosterManager = RosterManager.getInstance((Context) this);
		this.smartHomeManager = SmartHomeManager.getInstance((Context) this);
		this.chatCountManager = ChatCountManager.getInstance((Context) this);
		this.chatManager = ChatManager.getInstance((Context) this);
		this.upgradeManager = UpgradeManager.getInstance(this);
		this.secureDownloader = SecureDownloader.getInstance(this);
		this.vsipManager = VsipManager.getInstance((Context) this);
		this.mediaManager = MediaManager.getInstance((Context) this);
		this.gatewayManager = GatewayManager.getInstance(this);
		this.configManager = ConfigManager.getInstance(this);
	}

	/**
	 * Binder for clients in the same process; getService hands back the running service object
	 * itself, so callers invoke its methods directly.
	 */
	public class LocalBinder extends Binder {
		public SmartService getService() {
			return SmartService.this;
		}
	}

	/**
	 * Listens for both the general connectivity change and the Wi-Fi network state change;
	 * startServices calls it during onCreate.
	 */
	private void registerConnectivityReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	private void unregisterConnectivityReceiver() {
		// unregisterReceiver throws when the receiver is not registered; the failure is logged and
		// ignored so stopServices can go on to its remaining steps.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			LogUtils.warning(TAG, "UnregisterReceiver Failure");
			e.printStackTrace();
		}
	}

	/**
	 * Runs from onDestroy in this order: receiver off, session disconnected, task manager shut
	 * down, this service removed from NetworkEvents, and the Wi-Fi lock released if held. The
	 * release here skips the Wi-Fi-enabled test that releaseWifiLock applies, so a held lock is
	 * dropped even with Wi-Fi off.
	 */
	private void stopServices() {
		unregisterConnectivityReceiver();
		xmppManager.disconnectSession();
		taskManager.shutdown();
		NetworkEvents.getInstance().unregister(this);
		WifiUtils wifiLock = WifiUtils.getInstance(getApplicationContext());
		if (wifiLock.isLockHeld()) {
			wifiLock.releaseLock();
		}
	}

	/**
	 * connect needs xmppManager, which onCreate sets before calling here; the Wi-Fi lock is taken
	 * only after the connect call returns.
	 */
	private void startServices() {
		registerConnectivityReceiver();
		connect();
		acquireWifiLock();
	}

	/**
	 * Builds an intent that names only the action string, with no component or package set.
	 */
	public static Intent createServiceIntent() {
		return new Intent(
				"com.sn.shome.lib.service.SmartService");
	}

	/**
	 * The condition text goes through lookupStringResource; an exception thrown there, such as
	 * from a null condition, is swallowed and leaves the builder empty, so the result is then an
	 * empty string.
	 */
	private String resolveStringName(int code, String condition) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(lookupStringResource(condition));
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * Maps the stream error's code to a string resource; a code with no matching resource comes
	 * back as the code text itself, and a null lookup result falls back to unknown_error.
	 */
	private String describeStreamError(StreamError streamError) {
		LogUtils.debug(TAG, "stream error code: " + streamError.getCode());

		String msg;
		if (streamError == null) {
			LogUtils.error(TAG, "StreamError is null");
			return getString(Resources2.Strings.unknown_error);
		} else {
			msg = lookupStringResource(streamError.getCode());
			if (msg == null) {
				msg = getString(Resources2.Strings.unknown_error);
			}
		}
		return msg;
	}

	/**
	 * A null error gives unknown_error; otherwise the error's condition text is looked up through
	 * resolveStringName.
	 */
	private String describeXmppError(XMPPError xmppError) {
		String msg;
		if (xmppError == null) {
			LogUtils.error(TAG, "XMPPError is null");
			return getString(Resources2.Strings.unknown_error);
		} else {
			msg = resolveStringName(xmppError.getCode(), xmppError.getCondition());
			if (msg == null) {
				msg = getString(Resources2.Strings.unknown_error);
			}
		}
		return msg;
	}

	/**
	 * Reads the stored links for id and the connection type, then gives each linked sensor the sub
	 * id of its stored device as its name and that device's area, looked up under gatewayId.
	 * Sensors whose device is not stored keep their own name and area, and a null or empty list is
	 * returned unchanged. The sensors are changed in place and the same list object is returned.
	 */
	private List listDevicesWithInfo(String jid, String gatewayId, String id, SensorInfo.ConnectionType connectionType) {
		LinkStore linkStore = new LinkStore(getApplicationContext());
		List sensorsList = linkStore.queryLinks(id, connectionType);
		if (sensorsList != null && sensorsList.size() != 0) {
			DeviceStore deviceStore = new DeviceStore(getApplicationContext());
			for (Object obj : sensorsList) {
				ManagedSensor sensor = (ManagedSensor) obj;
				DeviceInfo deviceInfo = deviceStore.findDevice(gatewayId, sensor.getDeviceId());
				if (deviceInfo != null) {
					sensor.setName(deviceInfo.getSubDid());
					sensor.setArea(deviceInfo.getArea());
				}
			}
		}
		return sensorsList;
	}

	// Falls back to the code itself when no string resource matches it
	private String lookupStringResource(String code) {
		// Android resource names cannot hold '-', so hyphens become underscores: the code
		// "bad-request" is looked up as the string named "bad_request". If that lookup throws, a
		// non-empty code is returned as given and an empty code gives null.
		String name = code.replace("-", "_");
		try {
			return getStringResourceById(name);
		} catch (Exception e) {
			LogUtils.error(TAG, e.getMessage());
			if (code.length() > 0) {
				return code;
			}
		}
		return null;
	}

	private String getStringResourceById(String id) {
		// getIdentifier returns 0 when this package has no string of that name, and getString(0)
		// then throws, which lookupStringResource catches.
		int resourceId = getResources().getIdentifier(id, "string", getPackageName());
		return getResources().getString(resourceId);
	}

	public void setScene(String elementId, Scene scene) {
		smartHomeManager.clearElemIcon(elementId, scene.getId());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void queryIpcList() {
		mediaManager.startWorker();
	}

	public String getAppVersion() throws PackageManager.NameNotFoundException {
		// Reads versionName from this package's PackageInfo; the checked NameNotFoundException
		// from getPackageInfo is passed on to the caller.
		return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
	}

	public void resetSettings() {
		smartHomeManager.clearSession();
	}

	public boolean openDoor() {
		return vsipManager.openDoor();
	}

	public void releaseDoorBell() {
		vsipManager.hangUpIncomingCall();
	}

	public boolean startVideo() {
		return vsipManager.acceptIncomingCall();
	}

	public int getSettingCount() {
		return smartHomeManager.getConnectionState();
	}

	public String getLockPassword() {
		return smartHomeManager.getLockPwdValue();
	}

	public boolean isLockRemindOn() {
		return smartHomeManager.isConfirmed();
	}

	public DeviceRecord getCurrentDevice() {
		return smartHomeManager.getCurrentRecord();
	}

	public void setListener(String key, DeviceRef deviceRef) {
		smartHomeManager.addCondition(key, deviceRef);
	}

	public String getSensorRange(String key, String defaultValue) {
		return smartHomeManager.fetchRangeValue(key, defaultValue);
	}

	public int queryDeviceState(String deviceId, String deviceType, String deviceValue) {
		// Local-first route shared by most int-returning device calls below. Example:
		// checkDeviceState returns false and deviceId is null, so getDefaultErrorCode looks up
		// deviceType as a stored device, and a record of type 6 makes the result 7; with a
		// non-null deviceId the result of xmppManager.getIpcStatus is returned instead.
		if (!DeviceManager.getInstance(this).checkDeviceState(deviceType, deviceValue)) {
			if (deviceId == null) {
				return getDefaultErrorCode(deviceType);
			}
			return xmppManager.getIpcStatus(deviceId, deviceType, deviceValue);
		}
		return 0;
	}

	public int applyScene(String key, String deviceType, String attribute, List values) {
		return smartHomeManager.sendElemListMessage(key, deviceType, attribute, values);
	}

	/** The camera's settings (work mode, volume, resolution, defence): on the LAN, else from the gateway. */
	public int requestIpcVersion(String key, String deviceType, String attribute) {
		if (!DeviceManager.getInstance(this).fetchDeviceName(deviceType, attribute)) {
			if (key == null) {
				return getDefaultErrorCode(deviceType);
			}
			return xmppManager.setPassword(key, deviceType, attribute);
		}
		return 0;
	}

	/**
	 * Order matters. xmppManager must be set and given this service before startServices,
	 * because startServices calls connect on it. preferences must be set before saveDomainInfo can
	 * run.
	 */
	@Override
	public void onCreate() {
		// The preferences file name is fixed here; saveDomainInfo and getAccountName both work on
		// this same file.
		preferences = PrefsUtils.getPreferences("nexuc_preferences");
		xmppManager = XmppManager.getInstance((Context) this);
		xmppManager.setSmartService(this);
		// Set before startServices runs, so the notifier is in place before the first connect
		// call.
		chatManager.setNotifier(new NotificationAlerter(this, false));
		// init runs once per service creation, while vsipManager.start runs in onStart on each
		// start request.
		vsipManager.init();
		startServices();
	}

	/**
	 * The platform's default onStartCommand calls onStart, so this runs from super.onStartCommand
	 * on every start request, not on binding alone. Each run starts the VSIP manager between two
	 * ConnectLog timestamps and registers this service with NetworkEvents again. A service that is
	 * only bound never reaches here, so its NetworkEvents registration never happens.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		ConnectLog.getInstance().write("AcmeStart", "Vsip Start : " + System.currentTimeMillis());
		vsipManager.start();
		ConnectLog.getInstance().write("AcmeStart", "Vsip Start end : " + System.currentTimeMillis());
		NetworkEvents.getInstance().register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Calling super here is what invokes onStart above; its return value is ignored in favor
		// of the fixed 1 returned below.
		super.onStartCommand(intent, flags, startId);
		// Sent on every start request, before the service is made foreground.
		sendBroadcast(new Intent("com.sn.shome.lib.ACTION_SMART_SERVICE_START"));
		// startId doubles as the notification id; start ids begin at 1, so it is non-zero as
		// startForeground requires, and each later start request calls startForeground again with
		// its own id.
		startForeground(startId, new Notification());
		// On API level 18 and above a second service, SmartServiceBak, is started with this
		// startId in the "id" extra.
		if (Build.VERSION.SDK_INT >= 18) {
			Intent backupIntent = new Intent(this, SmartServiceBak.class);
			backupIntent.putExtra("id", startId);
			startService(backupIntent);
		}
		// 1 is Service.START_STICKY, so after the system kills the service it recreates it and
		// calls onStartCommand again, with a null intent.
		return 1;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, which does nothing here, when a client
		// binds again after all clients had unbound.
		return true;
	}

	@Override
	public void onDestroy() {
		// The foreground state and its notification go first, and the destroy broadcast is sent
		// before stopServices tears down the session and the receiver.
		stopForeground(true);
		sendBroadcast(new Intent("com.sn.shome.lib.ACTION_SMART_SERVICE_DESTORY"));
		stopServices();
		super.onDestroy();
	}

	// Error code for a gateway that cannot be reached remotely, by its device type
	private int getDefaultErrorCode(String gatewayId) {
		// Worked cases: a stored record of type 6 gives 7, type 4 gives 9, and type 20, 21 or 22
		// gives 10; any other type, or no stored record for the id, gives 5. The lookup uses the
		// database DeviceManager, not the core one used for local routing.
		DeviceRecord dev = com.sn.shome.lib.database.DeviceManager
				.getInstance(this).getDevice(gatewayId);
		if (dev != null) {
			if (dev.type == 6) {
				return 7;
			} else if (dev.type == 4) {
				return 9;
			} else if ((dev.type == 20)
					|| (dev.type == 21)
					|| (dev.type == 22)) {
				return 10;
			}
		}
		return 5;
	}

	public int checkGroupState(String key, String deviceType, String attribute) {
		if (!DeviceManager.getInstance(this).checkGroupState(deviceType, attribute)) {
			if (key == null) {
				return getDefaultErrorCode(deviceType);
			}
			return xmppManager.querySmartScene(key, deviceType, attribute);
		}
		return 0;
	}

	@Override
	public void onDisconnected(String reason) {
		// A lost connection clears online state through resetConnectionState; nothing here starts
		// a reconnect.
		resetConnectionState();
	}

	/**
	 * Marks every roster entry offline and disconnects the local DeviceManager; the XMPP session
	 * itself is left alone.
	 */
	public void resetConnectionState() {
		RosterManager.getInstance((Context) this).setAllOffline();
		DeviceManager.getInstance(this).disconnect();
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onConnected() {
	}

	public int queryDeviceHistory(String key, String deviceType, Date startDate, Date endDate, int page, int limit, List list) {
		return smartHomeManager.queryHistory(key, deviceType, startDate, endDate, page, limit, list);
	}

	public int queryDeviceStatus(String deviceId, String deviceType) {
		return xmppManager.login(deviceId, deviceType);
	}

	public int deleteDevice(String deviceId, String deviceType, String attribute) {
		return xmppManager.setState(deviceId, deviceType, attribute);
	}

	public int setVolumeLevel(String deviceId, String deviceType, String command, int value) {
		if (!DeviceTypeUtils.isGwVersionSupported(this, "GW", deviceId, deviceType)) {
			return 4;
		}

		if (!DeviceTypeUtils.isVersionAtLeast(getApplicationContext(), deviceId, deviceType, "2.6.1.0")) {
			if (deviceId == null) {
				return getDefaultErrorCode(deviceType);
			}
			return mediaManager.sendCommand(deviceId, deviceType, command, value);
		}

		if (DeviceManager.getInstance(this).sendDeviceCommandWithId(deviceType, command, value)) {
			return 0;
		}

		if (deviceId == null) {
			return getDefaultErrorCode(deviceType);
		}

		return mediaManager.sendCommand(deviceId, deviceType, command, value);
	}

	public void setDownloadThread(Thread thread) {
		// Only stores the reference; nothing here starts the thread.
		this.downloadThread = thread;
	}

	public int addSensor(String action, String arg1, String arg2, String arg3, SensorConstants.SensorType deviceType, SensorConstants.WireType wireType) {

		if (!DeviceManager.getInstance(getApplicationContext()).sendDeviceCommandWithLog(action, arg1, arg2, arg3, deviceType, wireType)) {
			// Always returns 0. A local failure is reported only through notifyFieldRemoved, and
			// there is no remote path.
			String warnMessage = getString(Resources2.Strings.device_not_local);
			ListenerHub.getInstance().notifyFieldRemoved(action, arg1, warnMessage);
		}
		return 0;
	}

	public void setMute(boolean enabled) {
		VsipManager.getInstance((Context) this).setPlayoutEnabled(enabled);
	}

	public void addDeviceListener(MessageItem messageItem) {
		chatManager.deleteMessage(messageItem);
	}

	public void requestElemList(String key, String deviceType, String categoryId, String attribute, boolean value) {
		smartHomeManager.sendElemSwapFlag(key, deviceType, categoryId, attribute, value);
	}

	public int controlElement(String deviceId, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6) {
		return smartHomeManager.sendInstruction(deviceId, arg1, arg2, arg3, arg4, arg5, arg6);
	}

	public int renameSensor(String deviceId, String deviceType, String structTypeId, String categoryId, SensorConstants.SensorType sensorType) {
		if (!DeviceManager.getInstance(getApplicationContext()).sendDeviceCommandExtended(deviceId, deviceType, structTypeId, categoryId, sensorType)) {
			if (deviceId == null) {
				return getDefaultErrorCode(deviceType);
			}
			return xmppManager.setStatus(deviceId, deviceType, structTypeId, categoryId, sensorType);
		}
		return 0;
	}

	public void updateElem(String key, String deviceType, String attribute, Object value) {
		smartHomeManager.sendSetValueObject(key, deviceType, attribute, value);
	}

	public int updateDeviceValue(String deviceId, String deviceType, FloorArea floorArea, boolean physical) {
		if (!DeviceManager.getInstance(this).updateDeviceValue(deviceId, deviceType, floorArea, physical)) {
			if (deviceId == null) {
				return getDefaultErrorCode(deviceType);
			}
			return xmppManager.setPrivilege(deviceId, deviceType, floorArea, physical);
		}
		return 0;
	}

	public int sendDeviceControl(String deviceId, String deviceType, String attribute, ScheduledTask scheduledTask) {
		if (!DeviceManager.getInstance(this).sendDeviceControl(deviceType, attribute, scheduledTask)) {
			if (deviceId == null) {
				return getDefaultErrorCode(deviceType);
			}
			return xmppManager.setDeviceSetting(deviceId, deviceType, attribute, scheduledTask);
		}
		return 0;
	}

	public int updateDeviceInfo(String deviceId, String deviceType, Action action) {
		if (!DeviceManager.getInstance(this).updateDeviceInfo(deviceType, action)) {
			if (deviceId == null) {
				return getDefaultErrorCode(deviceType);
			}
			return xmppManager.setProperty(deviceId, deviceType, action);
		}
		return 0;
	}

	public int addSubDevice(String deviceId, String deviceType, String attribute, String value, String accountId) {
		// Local only: 52 and a null go to sendLocalCommand as fixed arguments. On local failure a
		// non-null deviceId gives 3, and a null one gives the default code.
		if (!DeviceManager.getInstance(this).sendLocalCommand(deviceId, deviceType, null, attribute, 52, value, accountId)) {
			if (deviceId == null) {
				return getDefaultErrorCode(deviceType);
			}
			return 3;
		}
		return 0;
	}

	public void acquireWifiLock() {
		WifiUtils wifiLock = WifiUtils.getInstance(getApplicationContext());
		// Takes the lock only when Wi-Fi is on and the lock is not already held, so a second call
		// while it is held does nothing.
		if (wifiLock.isWifiEnabled() && !wifiLock.isLockHeld()) {
			wifiLock.acquireLock();
			LogUtils.debug(TAG, "WifiLockIsHeld : " + wifiLock.isLockHeld());
		}
	}

	public void releaseWifiLock() {
		WifiUtils wifiLock = WifiUtils.getInstance(getApplicationContext());
		// Releases only when Wi-Fi is on and the lock is held; with Wi-Fi off a held lock stays
		// held here, and only stopServices releases it then.
		if (wifiLock.isWifiEnabled() && wifiLock.isLockHeld()) {
			wifiLock.releaseLock();
			LogUtils.debug(TAG, "WifiLockIsHeld : " + wifiLock.isLockHeld());
		}
	}

	public List getHostAddresses() {
		return xmppManager.getConnectionEntries();
	}

	public void setSetting(String key, String value) {
		smartHomeManager.saveShowValue(key, value);
	}

	// Stores the first IP address and every domain address as "host:port;host:port"
	public void saveDomainInfo() {
		// getConnectionEntries returns a raw list; a null list leaves DOMAIN_INFO as it was.
		List list = getHostAddresses();
		if (list != null) {
			StringBuilder builder = new StringBuilder();
			// Holds 1 until the first entry matching the ip code is written, then 0, so only one
			// ip entry is kept. Example: entries ip, ip, domain in that order store two items, the
			// first and the third, joined by ";".
			int ipPending = 1;
			for (org.jivesoftware.smack.g.b.b_2 address : (List<org.jivesoftware.smack.g.b.b_2>) list) {
				// Entries that are not of type c are skipped; for c entries, d() is compared with
				// the HostResolver.AddressType codes.
				if (address instanceof org.jivesoftware.smack.g.b.c) {
					if (ipPending != 0 && ((org.jivesoftware.smack.g.b.c) address).d() == HostResolver.AddressType.ip.getCode()) {
						builder.append(address.a() + ":" + address.b());
						builder.append(";");
						ipPending = 0;
						continue;
					}
					if (((org.jivesoftware.smack.g.b.c) address).d() == HostResolver.AddressType.domain.getCode()) {
						builder.append(address.a() + ":" + address.b());
						builder.append(";");
					}
				}
			}
			String domainInfo = builder.toString();
			// Drops the separator after the last item; a list with no matching entries leaves "",
			// and that empty string is still stored.
			if (domainInfo.endsWith(";")) {
				domainInfo = domainInfo.substring(0, domainInfo.length() - 1);
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("DOMAIN_INFO", domainInfo);
			// commit writes synchronously on the calling thread; its success result is ignored
			// here.
			editor.commit();
			ConnectLog.getInstance().write("SmackConnect", "#App Save Domain Info : " + domainInfo);
		}
	}

	public void requestAreaTypes(String key, String id, String value) {
		smartHomeManager.sendAreaMessage(key, id, value);
	}

	public int getEntityCount() {
		return rosterManager.pushRosterNow();
	}

	public int getCallState() {
		return VsipManager.getInstance((Context) this).getActiveSessionCount();
	}

	public void limitMessageCache() {
		chatManager.setBadge(50);
	}

	public int setCameraSettings(String jid, String gatewayId, CameraSettings settings) {
		// Same gateway-checked route as setVolumeLevel, with applyCameraSettings as the local call
		// and mediaManager.startLiveStream as the remote one.
		if (!DeviceTypeUtils.isGwVersionSupported(this, "GW", jid, gatewayId)) {
			return 4;
		}

		if (!DeviceTypeUtils.isVersionAtLeast(getApplicationContext(), jid, gatewayId, "2.6.1.0")) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return mediaManager.startLiveStream(jid, gatewayId, settings);
		}

		if (DeviceManager.getInstance(this).applyCameraSettings(gatewayId, settings)) {
			return 0;
		}

		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}

		return mediaManager.startLiveStream(jid, gatewayId, settings);
	}

	public int setLinkage(String jid, String gatewayId, ManagedSensor sensor) {
		// The local add goes through the core DeviceManager with the application context; the
		// remote fallback sends the sensor with xmppManager.sendCommand.
		if (!DeviceManager.getInstance(getApplicationContext()).addSensor(jid, gatewayId, sensor)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.sendCommand(jid, gatewayId, sensor);
		}
		return 0;
	}

	public int setSensitivity(String jid, String gatewayId, String id, int value) {
		if (!DeviceManager.getInstance(this).fetchDeviceSetting(gatewayId, id, value)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return mediaManager.requestSeek(jid, gatewayId, id, value);
		}
		return 0;
	}

	public int setSwitchState(String jid, String gatewayId, String id, SensorConstants.SwitchState state) {
		if (!DeviceManager.getInstance(getApplicationContext()).setSensorSwitch(jid, gatewayId, id, state)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.addCustomCommand(jid, gatewayId, id, state);
		}
		return 0;
	}

	public int setVideoQuality(String jid, String gatewayId, String id, CameraSettings.VideoQuality quality) {
		if (!DeviceTypeUtils.isGwVersionSupported(this, "GW", jid, gatewayId)) {
			return 4;
		}

		if (!DeviceTypeUtils.isVersionAtLeast(getApplicationContext(), jid, gatewayId, "2.6.1.0")) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return mediaManager.startPlayback(jid, gatewayId, id, quality);
		}

		if (DeviceManager.getInstance(this).fetchDeviceConfig(gatewayId, id, quality)) {
			return 0;
		}

		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}

		return mediaManager.startPlayback(jid, gatewayId, id, quality);
	}

	public int setTimerState(String jid, String gatewayId, String id, Device2.ToggleState state, String value) {
		if (!DeviceTypeUtils.isGwVersionSupported(this, "GW", jid, gatewayId)) {
			return 4;
		}

		if (!DeviceTypeUtils.isVersionAtLeast(getApplicationContext(), jid, gatewayId, "2.6.1.0")) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return mediaManager.sendStreamRequest(jid, gatewayId, id, state, value);
		}

		if (DeviceManager.getInstance(this).fetchDeviceType(gatewayId, id, state, value)) {
			return 0;
		}

		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}

		return mediaManager.sendStreamRequest(jid, gatewayId, id, state, value);
	}

	public int addLinkage(String jid, String gatewayId, String id, ManagedSensor sensor) {
		if (!DeviceManager.getInstance(getApplicationContext()).updateSensor(jid, gatewayId, id, sensor)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.sendDelete(jid, gatewayId, id, sensor);
		}
		return 0;
	}

	/**
	 * Remote only, with no local attempt and no null-jid check, so the jid goes to sendNotice as
	 * given.
	 */
	public int uploadPrivateData(String jid, String gatewayId, String id, String value) {
		return xmppManager.sendNotice(jid, gatewayId, id, value);
	}

	public int deleteLinkage(String jid, String gatewayId, String id, String value, SensorInfo.ConnectionType connectionType) {
		if (!DeviceManager.getInstance(getApplicationContext()).addLink(jid, gatewayId, id, value, connectionType)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.deleteLinkage(jid, gatewayId, id, value, connectionType);
		}
		return 0;
	}

	public int requestElemsState(String jid, String gatewayId, String id, String key, List values) {
		// Goes straight to SmartHomeManager with the values list; the String overload below wraps
		// a single value into a one-item list and lands here.
		return smartHomeManager.sendElemList(jid, gatewayId, id, key, values);
	}

	public int setNotifyEnabled(String jid, String gatewayId, String id, boolean flag) {
		// Only the stored per-device flag is written, and 0 is returned without any result from
		// the store.
		com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).setDeviceFlag(gatewayId, id, flag);
		return 0;
	}

	public String getDeviceInfoString(ActionItem actionItem) {
		return smartHomeManager.describeAction(actionItem);
	}

	public String describeConnectionError(XMPPException exception) {
		getString(Resources2.Strings.unknown_error);
		// Checks run in a fixed order: stream error, then XMPP error, then exact message texts.
		// Example: an exception with neither error and the message "No response from the roster."
		// triggers checkNoResponse and formats no_response with the gw string. Any other message
		// is logged and maps to unknown_error.
		StreamError streamError = exception.getStreamError();
		XMPPError xmppError = exception.getXMPPError();
		String message;
		if (streamError != null) {
			message = describeStreamError(streamError);
		} else if (xmppError != null) {
			message = describeXmppError(xmppError);
		} else if ("No response from the server.".equals(exception.getMessage())) {
			xmppManager.checkNoResponse();
			message = String.format(getString(Resources2.Strings.no_response), getString(Resources2.Strings.server));
		} else if ("No response from the roster.".equals(exception.getMessage())) {
			xmppManager.checkNoResponse();
			message = String.format(getString(Resources2.Strings.no_response), getString(Resources2.Strings.gw));
		} else if ("No response from the ns.".equals(exception.getMessage())) {
			xmppManager.checkNoResponse();
			message = String.format(getString(Resources2.Strings.no_response), getString(Resources2.Strings.ns));
		} else if ("network disabled".equals(exception.getMessage())) {
			message = getString(Resources2.Strings.network_disabled);
		} else {
			LogUtils.error(TAG, exception.getMessage());
			message = getString(Resources2.Strings.unknown_error);
		}
		// Also replaces a lookup that produced an empty or whitespace-only text, such as one for
		// an empty condition.
		return message == null || message.trim().equals("") ? getString(Resources2.Strings.unknown_error) : message;
	}

	// Installs the already downloaded package if it is valid, otherwise downloads it
	public void showUpgradePrompt(Activity activity, Bundle bundle, boolean notifyUI) {
		// The bundle's "version" value is appended directly to the app name string with no
		// separator, so version "3.1" makes a name ending in "3.1".
		String fileName = getString(Resources2.Strings.app_name) + bundle.getString("version");
		File file = FileUtils.getDownloadFile(getApplicationContext(), fileName);
		// The existing file is installed only when notifyUI is true and the file checks as a valid
		// package; with notifyUI false a download starts even if a valid file is present.
		if (notifyUI && FileUtils.isValidApk(getApplicationContext(), file.getAbsolutePath())) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity from a service
			// context needs because there is no calling activity task.
			intent.addFlags(268435456);
			startActivity(intent);
		} else {
			startDownload(activity, bundle, notifyUI);
		}
	}

	public void saveAreaOrder(String key, int value) {
		smartHomeManager.sendElemIndex(key, value);
	}

	public void updateMessages(String id, long start, long end) {
		chatManager.loadHistory(id, start, end);
	}

	public void setSceneValue(String elementId, Scene scene, String key, String value) {
		smartHomeManager.setElemIcon(elementId, scene.getId(), key, value);
	}

	public void setElemOrder(String key, String id, int value) {
		smartHomeManager.sendElemSwap(key, id, value);
	}

	public void zoom(String jid, String id, JsonKeys.ZoomMode mode) {
		vsipManager.requestCamZoom(jid, id, mode);
	}

	public void ptzControl(String jid, String id, JsonKeys.Direction command) {
		vsipManager.requestPtzDirection(jid, id, command);
	}

	public void setStoredValueWithType(String key, String id, String type, String attribute, int value) {
		smartHomeManager.sendElemOidSwap(key, id, type, attribute, value);
	}

	public void setStoredStrings(String key, String id, String type, String attribute, String value, String extra) {
		smartHomeManager.sendElemNickname(key, id, type, attribute, value, extra);
	}

	public void requestTalk(String gatewayId, String id, boolean start) {
		// start maps to startMonitor (requestGetMic) and stop to stopMonitor (releaseMic), each
		// with a null jid.
		if (start) {
			startMonitor(null, gatewayId, id);
		} else {
			stopMonitor(null, gatewayId, id);
		}
	}

	public void saveSetting(String key, String id, String[] values, String[] names) {
		smartHomeManager.saveRangeValues(key, id, values, names);
	}

	public void setLocalMode(String gatewayId, boolean enabled) {
		DeviceManager.getInstance(this).setLocalMode(gatewayId, enabled);
	}

	public void saveElems(List list) {
		smartHomeManager.updateCommonOrder(list);
	}

	public int requestRoster(String jid, String gatewayId) {
		// The local request takes only gatewayId; the remote fallback goes through rosterManager
		// rather than xmppManager.
		if (!DeviceManager.getInstance(this).requestRoster(gatewayId)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return rosterManager.updateNameCached(jid, gatewayId);
		}
		return 0;
	}

	public int addDeviceInfo(String jid, String gatewayId, Action action) {
		if (!DeviceManager.getInstance(this).addDeviceInfo(gatewayId, action)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.updateProperty(jid, gatewayId, action);
		}
		return 0;
	}

	public int sendGatewayRequest(String jid, String gatewayId, String id) {
		return xmppManager.linkDevice(jid, gatewayId, id);
	}

	public int configSubDevice(String jid, String gatewayId, String id, String value) {
		// Local only, like requestAdminCheck and searchDevices. A failure with a jid returns 3.
		if (!DeviceManager.getInstance(this).sendLocalAction(jid, gatewayId, id, value, 11)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return 3;
		}
		return 0;
	}

	public int setDelay(String jid, String gatewayId, String id, String value, SensorConstants.SensorType sensorType) {
		if (!DeviceManager.getInstance(getApplicationContext()).updateDeviceCommand(jid, gatewayId, id, value, sensorType)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.updateStatus(jid, gatewayId, id, value, sensorType);
		}
		return 0;
	}

	public int queryLinkages(String jid, String gatewayId, String id, String value, SensorInfo.ConnectionType connectionType) {
		// The stored links are sent to listeners before the fresh request is made, even when the
		// list is null or empty; the request then goes local first with xmppManager.addNotify as
		// the fallback.
		List list = listDevicesWithInfo(jid, gatewayId, id, connectionType);
		ListenerHub.getInstance().notifyLinkedSensors(jid, gatewayId, id, list);
		if (!DeviceManager.getInstance(getApplicationContext()).updateLink(jid, gatewayId, id, value, connectionType)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.addNotify(jid, gatewayId, id, value, connectionType);
		}
		return 0;
	}

	public int requestElemsState(String jid, String gatewayId, String id, String key, String value) {
		// Wraps one value into a one-item list for the List overload above; a null value becomes a
		// list holding null.
		List<String> list = new ArrayList<>();
		list.add(value);
		return requestElemsState(jid, gatewayId, id, key, list);
	}

	public int setElemState(String jid, String gatewayId, String parentId, String type, String id, String attribute, String value) {
		return smartHomeManager.sendInstruction(jid, gatewayId, parentId, type, id, attribute, value);
	}

	public int queryElemState(String jid, String gatewayId, String parentId, String type, String id, String attribute, String value) {
		return smartHomeManager.sendDeviceCommand(jid, gatewayId, parentId, type, id, attribute, value);
	}

	public DeviceRecord findDevice(String jid) {
		return rosterManager.getEntry(o.f(jid));
	}

	public XmppManager getSession() {
		return xmppManager;
	}

	public void startDownload(Activity activity, Bundle bundle, boolean notifyUI) {
		// Logs whether a download thread exists and is alive before deciding what to do.
		LogUtils.debug(TAG, "downAppThread :" + (downloadThread == null ? "null" : String.valueOf(downloadThread.isAlive())));
		DownloadService service = DownloadService.getInstance();
		// A null instance is skipped; a present one is told to notify the UI only when notifyUI is
		// true, and a false notifyUI never clears that setting here.
		if (service != null && notifyUI) {
			service.setNotifyUI(notifyUI);
		}
		// A live thread counts as a download in progress, so only a toast is shown and no second
		// service start is made.
		if (downloadThread != null && downloadThread.isAlive()) {
			toast = ToastUtils.show(toast, activity, Resources2.Strings.download_the_latest_version);
		} else {
			try {
				// The version, uri, auto and title strings are copied from the bundle, and a
				// missing key is put as null. An exception while building or starting the intent
				// shows the download_error toast.
				Intent intent = new Intent(activity, DownloadService.class);
				intent.putExtra("version", bundle.getString("version"));
				intent.putExtra("uri", bundle.getString("uri"));
				intent.putExtra("auto", bundle.getString("auto"));
				intent.putExtra("title", bundle.getString("title"));
				intent.putExtra("isNotifyUI", notifyUI);
				startService(intent);
			} catch (Exception e) {
				toast = ToastUtils.show(toast, activity, Resources2.Strings.download_error);
			}
		}
	}

	public void saveTitleOrder(String key, int value) {
		smartHomeManager.sendEtypeSwap(key, value);
	}

	public void updateStoredStrings(String key, String id, String type, String attribute, String value, String extra) {
		smartHomeManager.sendElemFileMessage(key, id, type, attribute, value, extra);
	}

	public void requestAreaList(String key, String id, String type, boolean flag) {
		smartHomeManager.sendEtypeFlag(key, id, type, flag);
	}

	public boolean setVoiceEnabled(boolean enabled) {
		return vsipManager.setSessionsMegaphone(enabled);
	}

	public int requestPrivateData(String jid, String gatewayId) {
		return xmppManager.bindDevice(jid, gatewayId);
	}

	public int requestAdminCheck(String jid, String gatewayId, String id) {
		// The GW check comes first, so an unsupported gateway returns 4 before any local query is
		// made.
		if (!DeviceTypeUtils.isGwVersionSupported(this, "GW", jid, gatewayId)) {
			return 4;
		}
		if (!DeviceManager.getInstance(this).sendLocalQuery(jid, gatewayId, id, 11)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return 3;
		}
		return 0;
	}

	public int delCLampPrj(String jid, String gatewayId, String id, String value) {
		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}
		return xmppManager.addDeviceRecord(jid, gatewayId, id, value);
	}

	public int deleteSensor(String jid, String gatewayId, String id, String value, SensorInfo.ConnectionType connectionType) {
		if (!DeviceManager.getInstance(getApplicationContext()).removeLink(jid, gatewayId, id, value, connectionType)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.addRecord(jid, gatewayId, id, value, connectionType);
		}
		return 0;
	}

	public int setTimer(String jid, String gatewayId, String id, boolean enabled) {
		// Example: enabled true calls setElemState with a null parent, type "TIMER", attribute "4"
		// and value "1"; false sends "0".
		return setElemState(jid, gatewayId, null, "TIMER", id, "4", enabled ? "1" : "0");
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public void saveAccount(String account) {
		new AccountStore(this).saveAccount(account);
	}

	/**
	 * The service name the account's session was set up for; the login tasks drop a session whose
	 * server reports another one.
	 */
	public String getAccountName() {
		// Null when no service name was saved, and onCreate must have loaded preferences before
		// this runs.
		return preferences.getString("XMPP_SERVICE_NAME", null);
	}

	public void refreshAccountState(String serviceName) {
		xmppManager.saveServiceName(serviceName);
	}

	public void saveElementOrder(String key, String id, String type, int value) {
		smartHomeManager.sendElemValueSwap(key, id, type, value);
	}

	public void updateEntry(String key, String id, String type, String attribute, String value) {
		smartHomeManager.sendElemNicknameById(key, id, attribute, value);
	}

	public void setLockRemindOn(boolean enabled) {
		smartHomeManager.setConfirmed(enabled);
	}

	public int loadDeviceList(String jid, String gatewayId) {
		// Stored records for the gateway are pushed to listeners with the flag true before the
		// fresh request, and only when the list is non-empty. The local request and the remote
		// getDeviceValue both pass 11.
		List list = com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).getRecords(gatewayId);
		if (list != null && list.size() > 0) {
			ListenerRegistry.getInstance().notifyDeviceListWithFlag(jid, gatewayId, list, true);
		}
		if (!DeviceManager.getInstance(this).requestRecords(jid, gatewayId, 11)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.getDeviceValue(jid, 11);
		}
		return 0;
	}

	public int searchDevices(String jid, String gatewayId, String id) {
		if (!DeviceManager.getInstance(this).sendLocalRequest(jid, gatewayId, id, 11)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return 3;
		}
		return 0;
	}

	public String getServerAddress() {
		return XmppManager.getXmppHost(this);
	}

	// Drops the connection when another account is about to sign in
	public void checkAccount(String account) {
		// Example: with stored account "a" and argument "b" while connected, the session is
		// dropped; the same account, or no connection, keeps it. A null argument with an account
		// stored also drops it, since equals(null) is false.
		String current = getAccount();
		if ((current == null || !current.equals(account)) && xmppManager.isConnected()) {
			xmppManager.disconnectSession();
		}
	}

	public void requestDeviceScenes(String key, String id, String type, String value) {
		smartHomeManager.sendSceneSetMessage(key, id, type, value);
	}

	public void updateValues(String key, String id, String type, String attribute, String value) {
		smartHomeManager.sendSceneNickname(key, id, type, attribute, value);
	}

	public int connect() {
		// login() makes the same xmppManager.connect call.
		return xmppManager.connect();
	}

	public int refreshRecords(String jid, String gatewayId) {
		int result;
		// Returns 4 when the gateway fails the GW check; otherwise the local records request is
		// made and 0 is returned whatever it reports, with no remote fallback.
		if (!DeviceTypeUtils.isGwVersionSupported(this, "GW", jid, gatewayId)) {
			result = 4;
		} else {
			DeviceManager.getInstance(this).requestRecords(jid, gatewayId, 11);
			result = 0;
		}
		return result;
	}

	public int requestUserConfig(String jid, String gatewayId, String id) {
		// Remote only: a null jid gives the default code for the gateway and nothing is sent.
		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}
		return xmppManager.getAppPrivateFile(jid, gatewayId, id);
	}

	public int sendClickCommand(String key, String id, String type, String attribute, String value) {
		return smartHomeManager.sendElemCommand(key, id, type, attribute, value);
	}

	public void setServerAddress(String address) {
		// Keeps the currently saved port and replaces only the host.
		xmppManager.saveXmppServer(this, address, XmppManager.getXmppPort(this));
	}

	public void updateEntryState(String key, String id, String type, String value) {
	}

	public int requestGatewayState(String jid, String gatewayId) {
		// The local request takes jid and gateway; the remote fallback asks for the WAN config by
		// jid alone.
		if (!DeviceManager.getInstance(this).requestGatewayState(jid, gatewayId)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.getGwWanConfig(jid);
		}
		return 0;
	}

	public int startLive(String jid, String gatewayId, String id) {
		return vsipManager.requestPlay(jid, gatewayId, id, false, null);
	}

	public String getDeviceName(String id) {
		// the gateway id the camera list reports under (GetIPCListTask passes the gateway's address)
		return com.sn.shome.lib.database.DeviceManager.getInstance(this).getDidByNid(id);
	}

	public void disconnect() {
		// Clears online state and the local connection before dropping the XMPP session, unlike
		// resetConnectionState, which leaves the session open.
		RosterManager.getInstance((Context) this).setAllOffline();
		DeviceManager.getInstance(this).disconnect();
		xmppManager.disconnectSession();
	}

	public void removeEntry(String key, String id, String type, String value) {
		smartHomeManager.sendEtypeNickname(key, id, type, value);
	}

	public int logout() {
		// Teardown order: stored device data cleared, local connection dropped, roster refreshed,
		// media accounts released, SmartHome session cleared, online state reset, and only then
		// the XMPP logout whose result is returned. closeSessions repeats this without releasing
		// the VSIP accounts.
		com.sn.shome.lib.database.DeviceManager.getInstance(this).clear();
		DeviceManager.getInstance(this).disconnect();
		rosterManager.refresh();
		vsipManager.releaseAccounts();
		SmartHomeManager.getInstance(getApplicationContext()).clearSession();
		resetConnectionState();
		return xmppManager.logoutFully();
	}

	public int stopLive(String nid, String did, String subDid) {
		// Only did and subDid reach VsipManager; nid is not passed on.
		return vsipManager.requestStopPlay(did, subDid);
	}

	public int capturePhoto(String jid, String gatewayId, String id) {
		return vsipManager.requestSaveScreenshot(gatewayId, id);
	}

	public int renameIpc(String key, String id, String type, String value) {
		return smartHomeManager.controlDevice(key, id, type, value);
	}

	public boolean isFeatureEnabled(String name) {
		// Every name is reported enabled.
		return true;
	}

	public int closeSessions() {
		com.sn.shome.lib.database.DeviceManager.getInstance(this).clear();
		DeviceManager.getInstance(this).disconnect();
		rosterManager.refresh();
		SmartHomeManager.getInstance(getApplicationContext()).clearSession();
		resetConnectionState();
		return xmppManager.logoutFully();
	}

	public int sendMediaCommand(String jid, String gatewayId, String id) {
		if (!DeviceManager.getInstance(this).sendMediaCommand(gatewayId, id)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return mediaManager.takeSnapshot(jid, gatewayId, id);
		}
		return 0;
	}

	public ProbeState getNatType(String gatewayId) {
		ProbeState natType = ProbeState.unknown;
		// Example: stored info {"isBehindNat": n} gives behind when n equals behind's code, none
		// when it equals none's code, and unknown for any other number. Null, blank or unparsable
		// text, a missing key or a non-integer value all leave unknown, with parse errors printed
		// and swallowed.
		String networkInfo = com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).getNetworkInfo(gatewayId);
		if (networkInfo != null) {
			try {
				if (networkInfo.trim().length() > 0) {
					JSONObject object = new JSONObject(networkInfo);
					if (object.has("isBehindNat")) {
						int value = object.getInt("isBehindNat");
						natType = value == ProbeState.behind.getCode() ? ProbeState.behind
								: value == ProbeState.none.getCode() ? ProbeState.none
								: ProbeState.unknown;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return natType;
	}

	public String getSnapshotPath(String jid, String gatewayId) {
		return mediaManager.getLatestThumbPath(jid, gatewayId);
	}

	public int login() {
		return xmppManager.connect();
	}

	public int queryMedia(String jid, String gatewayId, String id) {
		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}
		return mediaManager.requestHistoryList(jid, gatewayId, id);
	}

	public void loadDeviceStatus(String id) {
		vsipManager.requestDeviceAccount(id);
	}

	public void openAlbum(String gatewayId, String id) {
		// Does nothing unless the gateway passes the GW type check, and reports no result. The
		// snapshot list (ChatSession items) reaches the player through onListRemoved.
		if (DeviceTypeUtils.isGwVersionSupported(this, "GW", null, gatewayId)) {
			MediaManager.getInstance((Context) this).refreshDeviceCover(gatewayId, id);
		}
	}

	public int checkAppAccess(String jid, String gatewayId) {
		int result = 0;
		// Whether the core DeviceManager knows the gateway is read before the version test.
		boolean localMode = DeviceManager.getInstance(this).hasDevice(gatewayId);
		if (DeviceTypeUtils.isVersionAtLeast(getApplicationContext(), jid, gatewayId, "2.4.5.0") && localMode) {
			setLocalMode(gatewayId, false);
		} else {
			result = jid == null ? getDefaultErrorCode(gatewayId) : xmppManager.getNmaInfo(jid);
		}
		return result;
	}

	public int upgradeIpc(String jid, String gatewayId, String version) {
		LogUtils.debug(TAG, "upgradeIpc");
		// Remote only through UpgradeManager; a null jid never starts an upgrade.
		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}
		return upgradeManager.startUpgrade(jid, gatewayId, version);
	}

	public boolean isLocalMode(String gatewayId) {
		// Reads the same value checkAppAccess reads: whether the core DeviceManager knows the
		// gateway.
		return DeviceManager.getInstance(getApplicationContext()).hasDevice(gatewayId);
	}

	public int sendMediaRequest(String jid, String gatewayId, String id) {
		// Same gateway-checked route as setVolumeLevel; requestPlaybackStop is both the route when
		// the version check fails and the fallback after a failed local sendMediaRequest.
		if (!DeviceTypeUtils.isGwVersionSupported(this, "GW", jid, gatewayId)) {
			return 4;
		}

		if (!DeviceTypeUtils.isVersionAtLeast(getApplicationContext(), jid, gatewayId, "2.6.1.0")) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return mediaManager.requestPlaybackStop(jid, gatewayId, id);
		}

		if (DeviceManager.getInstance(this).sendMediaRequest(gatewayId, id)) {
			return 0;
		}

		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}

		return mediaManager.requestPlaybackStop(jid, gatewayId, id);
	}

	public boolean hasEntry(String key) {
		return smartHomeManager.isAllowedUser(key);
	}

	public boolean hasDevice(String gatewayId, String id) {
		return com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).hasDevice(gatewayId, id);
	}

	public int refreshNmaInfo(String jid, String gatewayId, String id) {
		// Same setSwitch call as requestSharePlay, differing only in the last argument, false here
		// and true there.
		return xmppManager.setSwitch(jid, gatewayId, id, false);
	}

	public int checkDeviceEnabled(String jid, String gatewayId) {
		return xmppManager.getGwVersion(jid, gatewayId);
	}

	public int requestSharePlay(String jid, String gatewayId, String id) {
		return xmppManager.setSwitch(jid, gatewayId, id, true);
	}

	public ProjectInfo getProjectInfo(String key) {
		return smartHomeManager.getProjectInfo(key);
	}

	public UnreadInfo getUnreadInfo() {
		return chatCountManager.getUnreadInfo();
	}

	public String getAlbumCoverPath(String jid, String gatewayId) {
		return mediaManager.getCoverPath(jid, gatewayId);
	}

	public int getDeleteStatus(String jid, String gatewayId, String id) {
		// Answers from the core DeviceManager's local state only, with no remote query.
		return DeviceManager.getInstance(this).queryLocalState(jid, gatewayId, id);
	}

	public List getElementsByType(String key) {
		return smartHomeManager.getElemsByType(key);
	}

	public void clearUnreadCount() {
		chatCountManager.clearUnread();
	}

	public void loadCameraInfo(String jid, String gatewayId) {
		mediaManager.refreshDeviceCover(jid, gatewayId);
	}

	public int requestDeviceList(String jid, String gatewayId, String id) {
		// If either jid or gatewayId is null, both are replaced by the current record's nid and
		// did; with no current record they stay as given.
		if (jid == null || gatewayId == null) {
			DeviceRecord record = SmartHomeManager.getInstance(getApplicationContext()).getCurrentRecord();
			if (record != null) {
				jid = record.nid;
				gatewayId = record.did;
			}
		}
		// Stored devices are sent to listeners first when any exist; then the fresh request goes
		// local first with xmppManager.getDeviceSetting as the fallback.
		List list = new DeviceStore(getApplicationContext()).findDevices(gatewayId);
		if (list != null && list.size() > 0) {
			ListenerHub.getInstance().notifyDevices(jid, gatewayId, list);
		}
		if (!DeviceManager.getInstance(getApplicationContext()).requestDeviceList(jid, gatewayId, id)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.getDeviceSetting(jid, gatewayId, id);
		}
		return 0;
	}

	public void clearEntry(String key) {
		smartHomeManager.clearGroupIcon(key);
	}

	public void requestSceneList(String key, String id) {
		smartHomeManager.requestDeviceSync(key, id);
	}

	public int startMonitor(String jid, String gatewayId, String id) {
		return vsipManager.requestGetMic(jid, gatewayId, id);
	}

	public List findSceneItems(String key) {
		return smartHomeManager.getElemOrderList(key);
	}

	public void resetUnreadCount() {
		chatCountManager.clearUnread();
	}

	public void requestAreaList(String key, String id) {
		smartHomeManager.requestDeviceInfo(key, id);
	}

	public int stopMonitor(String jid, String gatewayId, String id) {
		return vsipManager.releaseMic(jid, gatewayId, id);
	}

	public void deleteEntry(String key) {
		smartHomeManager.clearElemIconById(key);
	}

	public void bindEntry(String key, String id) {
		smartHomeManager.sendRosterRequest(key, id);
	}

	public int searchThirdDevices(String jid, String gatewayId, String id) {
		// Same as searchDevices except that 52 is passed in place of 11.
		if (!DeviceManager.getInstance(this).sendLocalRequest(jid, gatewayId, id, 52)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return 3;
		}
		return 0;
	}

	public DeviceRef findDeviceRef(String key) {
		return smartHomeManager.getCondition(key);
	}

	public void requestElemTypeList(String key, String id) {
		smartHomeManager.setSceneNicknameAsync(key, id);
	}

	public String getDoorbellName() {
		return smartHomeManager.getFamilyName();
	}

	public String getValue(String key) {
		return smartHomeManager.getElemNickname(key);
	}

	public void setValue(String key, String value) {
		smartHomeManager.updateDeviceRecordValue(key, value);
	}

	public void requestZoneElems(String key, String id, String value) {
		smartHomeManager.sendAreaRequest(key, id, value);
	}

	public List getAllEntries() {
		return smartHomeManager.getBlacklistAreas();
	}

	public void toggleFlashlight(String jid, String id) {
		vsipManager.requestFlashSwitch(jid, id);
	}

	public void dropEntry(String key, String id, String value) {
		smartHomeManager.clearEtypeIcon(key, id, value);
	}

	public boolean isSettingEnabled(String key) {
		return smartHomeManager.isCommonOrderContained(key);
	}

	public void enableEntry(String key) {
		smartHomeManager.removeCondition(key);
	}

	public void switchCamera(String jid, String id) {
		vsipManager.requestCameraSwitch(jid, id);
	}

	public void startStudy(String key, String id, String value) {
		smartHomeManager.startStudy(key, id, value);
	}

	public boolean isDownloading() {
		// The same live-thread test that startDownload applies before starting a new download.
		return downloadThread != null && downloadThread.isAlive();
	}

	public Alarm getAlarm(String key, String id) {
		// Only id is used for the lookup; findAlarm below makes the same call.
		return smartHomeManager.findAlarm(id);
	}

	public void saveLockPassword(String key) {
		smartHomeManager.saveLockPwdValue(key);
	}

	public void stopStudy(String key, String id, String value) {
		smartHomeManager.stopStudy(key, id, value);
	}

	public boolean hasAccount() {
		return new AccountStore(this).hasAccount();
	}

	public Alarm findAlarm(String key, String id) {
		return smartHomeManager.findAlarm(id);
	}

	public String getAccount() {
		return new AccountStore(this).getAccount();
	}

	public void refreshEntry(String key) {
		smartHomeManager.clearDeviceRecord(key);
	}

	public void commitEntry(String key, String id, String value) {
		smartHomeManager.setGroupIcon(key, id, value);
	}

	public int requestDeviceInfo(String jid, String gatewayId) {
		// The local request uses only gatewayId; the fallback asks for the gateway version over
		// XMPP, the call that checkDeviceEnabled makes with no local attempt.
		if (!DeviceManager.getInstance(this).requestDeviceInfo(gatewayId)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.getGwVersion(jid, gatewayId);
		}
		return 0;
	}

	public String getAreaName(String key, String id, String name) {
		return smartHomeManager.getAreaName(name);
	}

	public void startLocalSearch() {
		// Both calls go to the same DeviceManager instance, and the limit is set first so it is in
		// place when startSearch runs.
		DeviceManager.getInstance(this).setRetryLimit(1);
		DeviceManager.getInstance(this).startSearch();
	}

	public int countEntries(String key, String id, String value) {
		return smartHomeManager.addDeviceRecordTo(key, id, value);
	}

	public List getSubElements(String key, String id) {
		return smartHomeManager.getSceneTriggerElems(key, id);
	}

	public void getNetworkStatus() {
		// Triggers reconnect on the session and returns no status.
		xmppManager.reconnect();
	}

	/** The house data's areas, in their order (the pickers' zone list). */
	public int requestZoneList(String jid, String gatewayId) {
		// Calls the two-argument requestAreaList, which forwards to
		// smartHomeManager.requestDeviceInfo; 0 is returned whatever happens there.
		requestAreaList(jid, gatewayId);
		return 0;
	}

	public void storeEntry(String key, String id, String value) {
		smartHomeManager.setElemIconValue(key, id, value);
	}

	public int requestVirtualElems(String jid, String gatewayId) {
		// The local request takes jid and gateway; the remote fallback is xmppManager.getStatus.
		if (!DeviceManager.getInstance(this).requestGroupInfo(jid, gatewayId)) {
			if (jid == null) {
				return getDefaultErrorCode(gatewayId);
			}
			return xmppManager.getStatus(jid, gatewayId);
		}
		return 0;
	}

	public void sendEntryUpdate(String key, String id, String value) {
		smartHomeManager.updateDeviceRecordPair(key, id, value);
	}

	public boolean isAutoLogin() {
		return new AccountStore(this).isAutoLogin();
	}

	// Members the screens call

	public int captureFrame(String did, String subDid) {
		// Takes the screenshot with false as the third argument; capturePhoto goes through
		// requestSaveScreenshot instead.
		return vsipManager.requestScreenshot(did, subDid, false);
	}

	public Element getDeviceStatusInfo(String areaId, String epid) {
		return smartHomeManager.getElemById(areaId, epid);
	}

	public String getSelectedTags(String tag) {
		return smartHomeManager.getL514ShowValue(tag);
	}

	public void sendAreaList() {
		smartHomeManager.updateElemState();
	}

	public void requestSceneSetList(String nid, String did) {
		smartHomeManager.requestSceneSetList(nid, did);
	}

	public void executeScene(String nid, String did, String areaId, String sceneId) {
		smartHomeManager.executeScene(nid, did, areaId, sceneId);
	}

	public int addCLampPrj(String nid, String did, ProjectInfo info) {
		return smartHomeManager.addProjectInfo(nid, did, info);
	}

	public int getCLampPrjList(String nid, String did, String epid) {
		// Remote only: a null nid returns the default code for did and nothing is sent.
		if (nid == null) {
			return getDefaultErrorCode(did);
		}
		return xmppManager.clampProject(nid, did, epid);
	}

	public boolean isSubDeviceOnline(String subDid) {
		return rosterManager.isOnline(subDid);
	}

	public int requestEvents(String jid, String gatewayId) {
		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}
		return xmppManager.getProperty(jid, gatewayId);
	}

	public int deleteEvent(String jid, String gatewayId, String id) {
		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}
		return xmppManager.deleteItem(jid, gatewayId, id);
	}

	public int stopDevice(String password) {
		return xmppManager.changePassword(password);
	}

	public boolean isTrafficPromptEnabled() {
		return new com.sn.shome.lib.database.ConditionStore(this).loadData3();
	}

	public boolean isNotifyEnabled(String did, String subDid) {
		return com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).fetchIpcNotify(did, subDid);
	}

	public int requestSchedules(String jid, String gatewayId) {
		if (jid == null) {
			return getDefaultErrorCode(gatewayId);
		}
		return xmppManager.getItem(jid, gatewayId, null);
	}

	/** Asks the gateway for the account's own password; it comes back to the session listeners. */
	public int refreshDeviceList() {
		return xmppManager.setIndependentPwd();
	}

	/** Fetches the camera's NMA data (its media server among it) before playing. */
	public int queryDeviceConfig(String did) {
		// The camera's nid is found from its did in the stored records before the request, and
		// whatever getNidByDid returns is passed on.
		return xmppManager.getNmaInfo(com.sn.shome.lib.database.DeviceManager.getInstance(getApplicationContext()).getNidByDid(did));
	}

	/** Leaving the player ends its calls and drops the media accounts; opening it asks again. */
	public void releasePlayer() {
		vsipManager.releaseAccounts();
	}

	/** A scene button's linkage: the button's command is the condition, as in an event linkage. */
	public int setSceneLinkage(String jid, String gatewayId, String sceneId, com.sn.shome.lib.data.model.DeviceItem command, String name, List actions) {
		// The condition takes the command's oid and value; the linkage is a wire-type
		// ManagedSensor with the given name, sceneId as its epid, and the given actions.
		com.sn.shome.lib.alarm.model.IfCondition condition = new com.sn.shome.lib.alarm.model.IfCondition();
		condition.setOid(command.getOid());
		condition.setVal(command.getValue());
		ManagedSensor linkage = new ManagedSensor(SensorInfo.ConnectionType.wire.getCode());
		linkage.setName(name);
		linkage.setEpid(sceneId);
		linkage.setCondition(condition);
		linkage.setActions(actions);
		// sceneId is also passed as the id, so the linkage goes through addLinkage's local-first
		// path with sendDelete as the remote fallback.
		return addLinkage(jid, gatewayId, sceneId, linkage);
	}

	public int deleteSceneLinkage(String jid, String gatewayId, String sceneId, com.sn.shome.lib.data.model.DeviceItem command) {
		// Deletes through deleteLinkage with the command's value and the wire type, trying local
		// first and then remote.
		return deleteLinkage(jid, gatewayId, sceneId, command.getValue(), SensorInfo.ConnectionType.wire);
	}
}
