/*
 * Serves as the single entry point through which the app sends requests over a persistent
 * connection and receives its events. Most public request methods follow the same path. They build
 * a task object and call connect() so a connection or automatic login is queued ahead of the
 * request. They then check the target device with getDeviceState and hand the task to TaskManager
 * through runTask. Login credentials and server settings live in the shared nexuc_preferences
 * store, which saveAccount, saveTokenLogin, logout and connect read and write in step. A
 * Handler-driven keep-alive cycle, ping callbacks and a reconnection thread watch the link, and
 * integer results report queue or device status.
 */
package com.sn.shome.lib.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.sn.account.login.ConfigMap;
import com.sn.account.login.LoginCallback;
import com.sn.debug.DebugTracer;
import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.connection.task.AcceptEventTask;
import com.sn.shome.lib.connection.task.AcceptGWInfoTask;
import com.sn.shome.lib.connection.task.AcceptNotificationTask;
import com.sn.shome.lib.connection.task.AcceptPingTask;
import com.sn.shome.lib.connection.task.AcceptPresenceTask;
import com.sn.shome.lib.connection.task.AppPrivFileTask;
import com.sn.shome.lib.connection.task.FileUrlTask;
import com.sn.shome.lib.connection.task.GatewayListTask;
import com.sn.shome.lib.connection.task.GetAppPrivateFileTask;
import com.sn.shome.lib.connection.task.IndependentPwdTask;
import com.sn.shome.lib.connection.task.PersonalInfoTask;
import com.sn.shome.lib.connection.task.PingTask;
import com.sn.shome.lib.connection.task.PresenceReportTask;
import com.sn.shome.lib.connection.task.ReceiptMessageTask;
import com.sn.shome.lib.connection.task.ReportDeviceInfoTask;
import com.sn.shome.lib.connection.task.SessionTask;
import com.sn.shome.lib.connection.task.SetAppPrivateFileTask;
import com.sn.shome.lib.connection.task.SetIndependentPwdTask;
import com.sn.shome.lib.connection.task.TicketTask;
import com.sn.shome.lib.connection.task.VCardTask;
import com.sn.shome.lib.gateway.task.GetGWBaseInfoTask;
import com.sn.shome.lib.gateway.task.GetGWWanConfigTask;
import com.sn.shome.lib.ipc.task.UpgradeGwTask;
import com.sn.shome.lib.ipc.task.GetDefenceTask;
import com.sn.shome.lib.ipc.task.GetIPCListTask;
import com.sn.shome.lib.ipc.task.GetIPCStatusTask;
import com.sn.shome.lib.ipc.task.GetNMAInfoTask;
import com.sn.shome.lib.ipc.task.IPCNMARefreshTask;
import com.sn.shome.lib.ipc.task.ModifyIPCDeviceTask;
import com.sn.shome.lib.ipc.task.RemoveIPCDeviceTask;
import com.sn.shome.lib.ipc.task.SetDefenceTask;
import com.sn.shome.lib.ipc.task.SetIPCInputVolumeTask;
import com.sn.shome.lib.ipc.task.SetIPCSensitivityTask;
import com.sn.shome.lib.ipc.task.SetIPCTimerTask;
import com.sn.shome.lib.ipc.task.SetIPCVideoQualityTask;
import com.sn.shome.lib.ipc.task.SnapshotTask;
import com.sn.shome.lib.sensor.task.AddLinkageTask;
import com.sn.shome.lib.sensor.task.DelLinkageTask;
import com.sn.shome.lib.sensor.task.DelSensorTask;
import com.sn.shome.lib.sensor.task.GetLinkageTask;
import com.sn.shome.lib.sensor.task.GetSensorListTask;
import com.sn.shome.lib.sensor.task.SetLinkageInfoTask;
import com.sn.shome.lib.sensor.task.SetSensorDefenceTask;
import com.sn.shome.lib.sensor.task.SetSensorDelayTask;
import com.sn.shome.lib.sensor.task.SetSensorInfoTask;
import com.sn.shome.lib.gateway.task2.ClampProjectTask;
import com.sn.shome.lib.gateway.task2.GetSmartInfoByEpidsTask;
import com.sn.shome.lib.gateway.task2.GetSmartInfoListTask;
import com.sn.shome.lib.gateway.task2.GetSmartInfoTask;
import com.sn.shome.lib.gateway.task2.LinkageInfoTask;
import com.sn.shome.lib.gateway.task2.LinkageTask;
import com.sn.shome.lib.gateway.task2.SensorDataTask;
import com.sn.shome.lib.gateway.task2.SmartVirtualSceneTask;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.call.RosterManager;
import com.sn.shome.lib.call.VsipManager;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.alarm.model.ManagedSensor;
import com.sn.shome.lib.alarm.model.SensorInfo;
import com.sn.shome.lib.database.ContactStore;
import com.sn.shome.lib.database.DatabaseHelper;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.sensor.SensorConstants;
import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ConnectionEvents;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.service.callback.ServiceEvents;
import com.sn.shome.lib.service.connection.DesCrypto;
import com.sn.shome.lib.service.connection.HashUtil;
import com.sn.shome.lib.service.connection.PersistentConnectionListener;
import com.sn.shome.lib.service.connection.ReconnectionThread;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;
import com.sn.shome.lib.utils.StringUtils;

import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.aa;
import org.jivesoftware.smack.c.h;
import org.jivesoftware.smack.e_2;
import org.jivesoftware.smack.g_2;
import org.jivesoftware.smack.z;

/**
 * Central component manager.
 *
 * Acts as the access point to the activities for making RPC calls to the
 * server. And all incoming event streams are dispatched here.
 *
 */
public class XmppManager implements ManagedComponent,
		ServiceEvents.ServiceListener,
		ConnectionEvents.StateListener, ConnectionEvents.WifiInfoListener {

	static final String TAG = XmppManager.class.getCanonicalName();

	/**
	 * Single shared instance, created lazily by getInstance. It is also the lock object in
	 * startReconnection and interruptReconnection and the owner passed to many tasks, so those
	 * methods assume getInstance has already run.
	 */
	static XmppManager instance = null;

	/**
	 * Context from the first getInstance call; used for system services, string resources and the
	 * DeviceManager and DatabaseHelper lookups.
	 */
	private Context context;

	/**
	 * Taken from the context when it is a SmartService, otherwise from the application. onService
	 * and setSmartService replace it only with non-null values, and getOfflineMessage and
	 * buildConnectionConfig check it for null before use.
	 */
	SmartService smartService;

	private SharedPreferences preferences;

	/**
	 * Passed unchanged to z.b at the start of every buildConnectionConfig call; nothing in this
	 * class changes it from 0.
	 */
	private int priority = 0;

	// 应用Host保存为true
	private boolean hostSaved = false;

	/**
	 * These three handler objects are built during field initialisation, before the constructor
	 * body runs, and are handed out through getRosterHandler, getMessageHandler and getIqHandler.
	 */
	private AcceptGWInfoTask.GWInfoListener rosterHandler = new AcceptGWInfoTask.GWInfoListener(this);

	private AcceptNotificationTask.NotificationListener messageHandler = new AcceptNotificationTask.NotificationListener(this);

	private AcceptPingTask.PingListener iqHandler = new AcceptPingTask.PingListener(this);


	/**
	 * Supplies the isOnline check that getDeviceState makes before any device-targeted task is
	 * queued.
	 */
	private RosterManager deviceManager = null;

	/**
	 * Task queue behind runTask and addTask; every request in this class ends here, and a null
	 * value makes runTask return 3 and addTask return false.
	 */
	private TaskManager gatewayManager;

	/**
	 * History keyed by task tag: setCacheValue stores an expiry under a tag, isCached consults it,
	 * and clearStore empties it.
	 */
	private TaskManager.TaskHistory gatewayStore;

	/**
	 * Stays null until setXmppConnection is called. isConnected, isAuthenticated,
	 * getConnectionEntries and connect's choice between the First and Reconnect login modes all
	 * test it.
	 */
	private aa xmppConnection;
	private g_2 connection;
	/**
	 * Created unstarted in the constructor. startReconnection replaces it whenever it is not
	 * alive, which includes that first unstarted thread.
	 */
	private Thread reconnectThread;

	private AcceptEventTask.MessageDispatcher notifier;
	private AcceptPresenceTask.PresenceListener pingListener;
	private org.jivesoftware.a.b.a_2 packetTracker;
	private NetworkEvents eventBus;

	/**
	 * Written only by setConnecting; no method in this class reads it.
	 */
	private boolean connecting = false;

	private boolean autoLogin = false;

	/**
	 * Reset to 0 by every disconnect call; setErrorCode and getErrorCode let other code report and
	 * read a failure code.
	 */
	private int errorCode = 0;

	/** keep alive设置,毫秒为单位 620000ms */
	private int keepAliveInterval = 630000 - 10000;

	/**
	 * Starts at 0, so the first keepAlive call always passes the 10-second check.
	 */
	private long lastKeepAliveTime = 0;

	/**
	 * Raised by onPingFailure; cleared by onPingSuccess, by keepAlive, and by checkNoResponse once
	 * it has acted on it.
	 */
	private int pingFailCount = 0;

	/**
	 * Set by both save methods and cleared by logout.
	 */
	boolean loggedIn = false;

	/**
	 * Set through setTicket, read by getTicket and cleared on logout.
	 */
	private String ticket = null;

	/**
	 * Records an expiry for a task tag. Later isCached calls for that tag consult gatewayStore, so
	 * this decides whether getDeviceState returns 0 or 6 for tasks with that tag.
	 */
	public void setCacheValue(String type, long expire) {
		gatewayStore.put(type, expire);
	}

	/**
	 *  保存当前登录用户信息
	 *
	 * @param username
	 * @param account
	 */
	public void saveAccount(String username, String password, String service,
			String account) {

		// 更新登录状态
		loggedIn = true;

		// Password mode (LOGIN_MODE 0) stores the service, username, password and account, and
		// drops any ATK and OID left from a token login, so connect later logs in again with
		// exactly these values. commit writes synchronously, so the stored state is in place
		// before DeviceManager and VsipManager are notified below.
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("XMPP_SERVICE_NAME", service);

		editor.putInt("LOGIN_MODE", 0);
		editor.putString("XMPP_USERNAME", username);
		editor.putString("XMPP_PASSWORD", password);
		editor.putString("LAST_ACCOUNT", account);
		editor.putBoolean("LOGIN_STATUS", true);

		editor.remove("ATK");
		editor.remove("OID");

		editor.putString("VHOME_NEXUCID", "vendor@team." + service);

		editor.commit();

		// 初始化设备管理器
		DeviceManager.getInstance(context).onLogin();

		// 刷新VSIP账号
		VsipManager.getInstance(context).refreshAccount();
	}

	/**
	 *  保存Token登录信息
	 *
	 * @param username
	 * @param atk
	 * @param oid
	 * @param service
	 */
	public void saveTokenLogin(String username, String atk, String oid,
			String service) {

		// 更新登录状态
		loggedIn = true;

		// Token mode (LOGIN_MODE 1) stores OID and ATK, blanks LAST_ACCOUNT and removes the
		// password. This is the state connect reads when it queues a TencentLoginTask instead of a
		// password login.
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("XMPP_SERVICE_NAME", service);

		editor.putInt("LOGIN_MODE", 1);
		editor.putString("XMPP_USERNAME", username);
		editor.putBoolean("LOGIN_STATUS", true);
		editor.putString("OID", oid);
		editor.putString("ATK", atk);
		editor.putString("LAST_ACCOUNT", "");

		editor.remove("XMPP_PASSWORD");

		editor.putString("VHOME_NEXUCID", "vendor@team." + service);

		editor.commit();

		// 初始化设备管理器
		DeviceManager.getInstance(context).onLogin();

		// 初始化VSIP账号
		VsipManager.getInstance(context).refreshAccount();

	}

	/**
	 * Queues a PingTask and returns runTask's status, which is 3 when there is no task manager.
	 */
	protected int startRegister() {
		return addRegisterTask();
	}

	private int addRegisterTask() {
		return runTask(new PingTask(instance));
	}

	/**
	 * 启动重连线程
	 */
	public void startReconnection() {
		// The thread is checked and replaced under the same lock, so two callers cannot both start
		// one. A live thread is left alone, so repeated calls keep at most one reconnection thread
		// running.
		synchronized (instance) {
			if (reconnectThread == null || !reconnectThread.isAlive()) {
				LogUtils.error(TAG, "startReconnectionThread()");

				// 启动线程前初始化
				reconnectThread = null;
				reconnectThread = new ReconnectionThread(this);
				reconnectThread.setName("Xmpp Reconnection Thread");

				// 启动线程
				reconnectThread.start();
			}
		}
	}

	/**
	 * 当连接中断时，停止重连
	 */
	public void interruptReconnection() {
		LogUtils.error(TAG, "interruptReconnectionThread()");

		// Interrupts whatever reconnectThread currently refers to, under the lock that
		// startReconnection uses. The field is not cleared, so a later startReconnection creates a
		// fresh thread once this one has ended.
		synchronized (instance) {
			// 中断线程
			reconnectThread.interrupt();
		}
	}

	/**
	 * KeepAliveHandler receives the what=1 and what=2 messages posted by keepAlive, onPingFailure
	 * and checkNoResponse.
	 */
	private Handler handler = new KeepAliveHandler(this);

	/**
	 * Each call that passes the 10-second check replaces both pending timers. The baseline moves
	 * on every call, whether or not the timers were reset. Example: with the last call at 100000
	 * ms, a call at 105000 ms gives beforeTime 110000 > 105000 and reschedules nothing. A call at
	 * 112000 ms instead gives 110000 <= 112000 and resets both timers.
	 */
	public void keepAlive() {
		pingFailCount = 0;

		// beforeTime must be taken from the old lastKeepAliveTime before the next line overwrites
		// it.
		long beforeTime = lastKeepAliveTime + 10 * 1000;

		lastKeepAliveTime = System.currentTimeMillis();

		/**
		 * 定时执行过于频繁问题。 处理方案：与最近一次的keepalive比较，间隔10s，设置下一次的第一次定时为p
		 * ing，第二次定时为判断是否需要重连，如果还是未响应的，则执行重连 如果10s内同时收到多次ping信息，则刷新定时器
		 * */
		if (beforeTime <= lastKeepAliveTime) {
			LogUtils.debug(TAG, "keepAlive run()...");

			//  删除handler (1: ping, 2: 无响应检查)
			getHandler().removeMessages(1);
			getHandler().removeMessages(2);

			// 定时发ping信息
			final Message ping = getHandler().obtainMessage(1);
			// Pending messages are removed first, so this path leaves exactly one ping queued, due
			// keepAliveInterval (620000 ms) later, and one no-response check, due 70 s later.
			getHandler().sendMessageDelayed(ping, keepAliveInterval);

			// 判断是否发生网络中断
			final Message reconnect = getHandler().obtainMessage(2);
			getHandler().sendMessageDelayed(reconnect, 70 * 1000);

			// The NetworkEvents flush happens only on the rescheduling path, never on calls
			// skipped by the 10-second check.
			NetworkEvents.getInstance().flush();
		}
	}

	public void setErrorCode(int i) {
		errorCode = i;
	}

	/**
	 * Queues a ConnectTask. connect, addLoginTask and addSendMessageTask all call this, so a login
	 * task is always queued right after a connect task.
	 */
	private int addConnectTask() {
		LogUtils.debug(TAG, "add connect task");
		return runTask(new ConnectTask(this));
	}

	/**
	 * Performs only disconnect(false); this method itself queues no new connection.
	 */
	public void reconnect() {
		disconnectSession();
	}

	public int disconnectSession() {
		return disconnect(false);
	}

	/**
	 * ping失败时执行的函数
	 */
	@Override
	public void onPingFailure(String message) {

		// Each failure raises the count and posts another what=2 message after 30 s, without
		// removing earlier ones.
		pingFailCount++;

		DebugTracer.getInstance().info("SmackConnect", "PingTask is Failure");

		// 30秒后判断是否无响应
		final Message reconnect = getHandler().obtainMessage(2);
		getHandler().sendMessageDelayed(reconnect, 30 * 1000);

	}

	@Override
	public void onPingSuccess() {
		pingFailCount = 0;

		DebugTracer.getInstance().info("SmackConnect", "onPingSuccess");
	}

	/**
	 * ping失败后仍无响应时，立即触发ping
	 */
	public void checkNoResponse() {
		// Acts only when a ping has failed since the last reset. It zeroes the count, drops both
		// pending messages and posts what=1 with no delay, so a ping goes out at once instead of
		// after the full interval. With no failure recorded it does nothing.
		if (pingFailCount > 0) {
			DebugTracer.getInstance().info("SmackConnect",
					"#App pingFailCnt=" + pingFailCount + "    xmppNoResponse");
			pingFailCount = 0;
			getHandler().removeMessages(1);
			getHandler().removeMessages(2);
			final Message ping = getHandler().obtainMessage(1);
			getHandler().sendMessage(ping);
		}
	}

	/**
	 * Calls resumeGateway (gatewayManager.clearFinished) and clears errorCode before queuing the
	 * DisconnectTask; flag true makes the task a logout, false a plain session drop.
	 */
	public int disconnect(boolean flag) {
		resumeGateway();
		setErrorCode(0);
		return runTask(new DisconnectTask(flag));
	}

	/**
	 * 写入连接服务器域名
	 * @param context
	 * @param xmppHost
	 * @param xmppPort
	 */
	public void saveXmppServer(Context context, String xmppHost, int xmppPort) {
		// Writes to the same nexuc_preferences store as the preferences field, where getXmppHost
		// and getXmppPort read the values for the next buildConnectionConfig. hostSaved then
		// reports true through isHostChanged until setHostSaved clears it. The context parameter
		// is not used.
		SharedPreferences.Editor editor = PrefsUtils.getPreferences("nexuc_preferences").edit();
		editor.putString("XMPP_HOST", xmppHost);
		editor.putInt("XMPP_PORT", xmppPort);
		editor.commit();
		hostSaved = true;
	}

	/**
	 * Static, so it reads the preferences directly. A fallback host is returned when none has been
	 * saved, and the context argument is ignored.
	 */
	public static String getXmppHost(Context context) {
		return PrefsUtils.getPreferences("nexuc_preferences")
				.getString("XMPP_HOST", "xmpp.example");
	}

	/**
	 * Falls back to port 5223 when XMPP_PORT is absent.
	 */
	public static int getXmppPort(Context context) {
		return PrefsUtils.getPreferences("nexuc_preferences").getInt(
				"XMPP_PORT", Integer.parseInt("5223"));
	}

	/**
	 * A logout that also closes the current user's database.
	 */
	public int logoutFully() {
		return logout(true);
	}

	/**
	 *  退出登录
	 *
	 * @param close 是否关闭数据库链接
	 * @return
	 */
	public int logout(boolean close) {
		// Clears the in-memory login state, then writes LOGIN_STATUS false, which stops connect
		// from queuing an automatic login. Only the credentials of the stored LOGIN_MODE are
		// removed: mode 0 loses the password and nickname, mode 1 the token fields. XMPP_USERNAME
		// stays, so getUsername still returns it.
		LogUtils.debug(TAG, "logout");
		ticket = null;
		loggedIn = false; // 更新登录状态

		int loginMode = preferences.getInt("LOGIN_MODE", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("LOGIN_STATUS", false);
		switch (loginMode) {
		case 0:
			editor.remove("XMPP_PASSWORD");
			editor.remove("LAST_NICKNAME");
			break;
		case 1:
			editor.remove("ATK");
			editor.remove("OID");
			editor.remove("CLIENT_ID"); // 清除腾讯登陆的clientId
			break;
		default:
			break;
		}

		editor.commit();

		// 复位
		DesCrypto.setEncryptionState(DesCrypto.EncryptionState.Unknown);

		// The database is looked up by the stored username, or by the fallback name when none is
		// stored, and is closed only when close is true.
		String user = preferences.getString("XMPP_USERNAME", "vhome");
		if (close) {
			DatabaseHelper.getInstance(context, user).close();
		}
		// Returns the status of the queued logout DisconnectTask.
		return disconnect(true);
	}

	@Override
	public void onSessionSaved() {
		// Forwards the event to smartService.saveDomainInfo when a service is known; otherwise the
		// event is dropped.
		if (smartService != null) {
			smartService.saveDomainInfo();
		}
	}

	@Override
	public void onStateChanged() {

	}

	/**
	 * Both this and isAuthenticated return false while no connection has been set; isAuthenticated
	 * additionally requires g() on the same object.
	 */
	public boolean isConnected() {
		return xmppConnection != null && xmppConnection.f();
	}


	/* ***************************************************************************
	 * Service Events
	 * ***************************************************************************
	 */
	private XmppManager(Context ctx) {
		// Runs once, through getInstance. It registers this object with ServiceEventHub,
		// ConnectionListenerHub and NetworkEvents, so service, connection-state and Wi-Fi
		// callbacks can arrive as soon as it returns. It also binds gatewayManager and
		// gatewayStore to the TaskManager for the given context.
		this.context = ctx;

		if (ctx instanceof SmartService) {
			smartService = (SmartService) ctx;
		} else {
			smartService = VhomeApplication.getInstance().getSmartService();
		}

		ServiceEventHub.getInstance().register(this);
		ConnectionListenerHub.getInstance().addListener(this); // 添加连接监听

		preferences = PrefsUtils.getPreferences("nexuc_preferences");

		gatewayManager = TaskManager.getInstance(ctx);
		gatewayStore = gatewayManager.getHistory();

		//  注册监听消息
		connection = new PersistentConnectionListener(this);

		//   初始化联系人管理器
		deviceManager = RosterManager.getInstance(context);

		reconnectThread = new ReconnectionThread(this);
		notifier = new AcceptEventTask.MessageDispatcher(this);

		pingListener = new AcceptPresenceTask.PresenceListener(this);
		packetTracker = new ConnectTask.NoopListener();
		//  初始化监听管理器
		eventBus = NetworkEvents.getInstance();
		eventBus.register(this);
	}

	/**
	 * A null context returns null even when an instance already exists. Otherwise the first
	 * context creates the instance and later contexts are ignored.
	 */
	public static XmppManager getInstance(Context context) {

		if (context == null) {
			return null;
		}

		if (instance == null) {
			instance = new XmppManager(context);
		}
		return instance;
	}

	/**
	 * A null service leaves the current one in place.
	 */
	@Override
	public void onService(SmartService service) {
		if (service != null) {
			smartService = service;
		}
	}

	@Override
	public void onService(NsdpService service) {
	}

	/**
	 * 判断保存的域名信息是否需要更新
	 */
	private boolean needsDomainUpdate(String... host) {

		// Returns true in three cases: no DOMAIN_INFO is saved, a requested host:port is missing
		// from the saved list, or a saved entry that is not an IPv4 address with port is missing
		// from the request. Saved IPv4 entries may be extra without forcing an update.
		String[] oldVal = getDomainInfo();

		if (oldVal == null) {
			return true;
		}

		int i;

		// 遍历当前信息
		for (i = 0; i < host.length; i++) {

			// Hosts without a colon get :5223 appended, and this rewrites the caller's array in
			// place.
			if (!host[i].contains(":")) {
				host[i] = host[i] + ":5223";
			}

			// 遍历以前的数据信息
			int k;
			// The empty loop body only advances k; k equal to oldVal.length afterwards means no
			// saved entry matched.
			for (k = 0; k < oldVal.length && !host[i].equals(oldVal[k]); k++) {
			}

			if (k == oldVal.length) {
				break;
			}
		}

		// i stops short of host.length only when the inner search ran off the end, so needs is
		// true exactly when some requested host was not found.
		boolean needs = i != host.length;

		if (needs == false) {
			for (int k = 0; k < oldVal.length; k++) {
				// 非IP地址时检查重复性
				if (!oldVal[k]
						.matches("((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}:([0-9]|[1-9]\\d|[1-9]\\d{2}|[1-9]\\d{3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])")) {
					int m;
					for (m = 0; m < host.length && !host[m].equals(oldVal[k]); m++) {
					}

					if (m == host.length) {
						return true;
					}
				}
			}
		}

		return needs;
	}

	/**
	 * 创建XMPP连接配置
	 */
	public e_2 buildConnectionConfig() {
		// Diagnostic logging only. Any exception from reading the version or SSID is printed and
		// ignored, so building the configuration continues.
		try {
			if (smartService != null) {
				DebugTracer.getInstance().debug("SmackConnect",
						"#App app version : " + smartService.getAppVersion());
				DebugTracer.getInstance().debug("SmackConnect",
						"#App Wifi SSID : " + WifiUtils.getInstance(context).getSsid());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// the server saved by saveXmppServer (XMPP_HOST / XMPP_PORT)
		String host = getXmppHost(context);
		int port = getXmppPort(context);
		LogUtils.debug(TAG, "host: " + host + ", port: " + port);
		z.b(priority);
		z.a(20000);

		e_2 config;
		// The same host:port is passed twice, both to the freshness check and to the new
		// configuration. When the saved DOMAIN_INFO already covers it, the saved list is used
		// instead, and that list can hold more entries than the single stored server.
		if (needsDomainUpdate(new String[] { host + ":" + port, host + ":" + port })) {
			DebugTracer.getInstance().info("SmackConnect", "set new domain.");
			config = new e_2("xmpp.example", host + ":" + port, host + ":" + port);
		} else {
			DebugTracer.getInstance().info("SmackConnect", "get save domain info.");
			config = new e_2("xmpp.example", getDomainInfo());
		}
		// The remaining calls set the same options on every call, and each call returns a new
		// configuration object.
		config.a(e_2.b_2.enabled);
		config.c(false);
		config.b(false);
		config.f(false);
		config.e(false);
		config.d(false);
		config.a(1, true);
		return config;
	}

	/**
	 * Only logs the Wi-Fi state; a null info is logged as null instead of being dereferenced.
	 */
	@Override
	public void onWifiChanged(boolean isEnable, WifiInfo info) {

		if (isEnable) {
			DebugTracer.getInstance().info(
					"SmackConnect",
					"#App Wifi isEnable : " + isEnable + "  SSID : "
							+ (info == null ? null : info.getSSID()));
		} else {
			DebugTracer.getInstance().info("SmackConnect",
					"#App Wifi isEnable : " + isEnable);
		}
	}

	/**
	 * 加入任务
	 * @param task
	 * @return
	 */
	public int runTask(BaseTask task) {
		// 3 means there is no task manager; otherwise TaskManager.addTask's own status is returned
		// unchanged.
		return gatewayManager == null ? 3 : gatewayManager.addTask(task);
	}

	/**
	 * 加入任务
	 * @param task
	 * @return
	 */
	public boolean addTask(Runnable task) {
		// submitNow is used for the accept tasks, whose callers map the boolean result to 0 or 3.
		return gatewayManager == null ? false : gatewayManager.submitNow(task);
	}

	/**
	 * Hashes the password with MD5 and uses First mode. connect, by contrast, passes the stored
	 * XMPP_PASSWORD through without hashing.
	 */
	public int login(String username, String password) {
		return addLoginTask(username, HashUtil.getInstance().md5Hex(password), LoginCallback.First);
	}

	/**
	 *  登录连接信息
	 *
	 * @param username
	 * @param password
	 * @param mode
	 * @return
	 */
	private int addLoginTask(String username, String password, LoginCallback mode) {

		// The connect task is queued before the login task. The device model, OS version, device
		// id and MAC go into the ConfigMap sent with the login.
		addConnectTask();

		LogUtils.debug(TAG, "add login task");
		String deviceID = getDeviceId();
		String mac = getMacAddress();
		String model = getModel();
		String os = getOsVersion();

		ConfigMap config = new ConfigMap();
		config.setModel(model);
		config.setOs("Android " + os);
		config.setDeviceId(deviceID);
		config.setMac(mac);

		LoginTask login = new LoginTask(this, username, password, config, mode);

		return runTask(login);
	}

	/**
	 * Gathers product, app version, model, OS, device id and MAC here, so the task receives plain
	 * strings. The OS string is passed without the Android prefix that the login ConfigMap uses.
	 */
	public int reportDeviceInfo() {
		String product = getProductName();
		String version = getAppVersion();
		String deviceId = getDeviceId();
		String mac = getMacAddress();
		return addReportDeviceInfoTask(product, version, getModel(), getOsVersion(), deviceId, mac);
	}

	private int addReportDeviceInfoTask(String product, String version, String model,
			String os, String deviceId, String mac) {
		// connect() runs first in most request builders so that a connection or automatic login is
		// queued ahead of the request; its return value is ignored here and in those builders.
		connect();
		LogUtils.debug(TAG, "add report device info task");
		return runTask(new ReportDeviceInfoTask(this, product, version, model, os, deviceId, mac));
	}

	public void syncInfo() {
		addSyncTask();
	}


	/**
	 * Queues a ReceiptMessageTask with no device check; syncInfo discards the status.
	 */
	private int addSyncTask() {
		connect();
		return runTask(new ReceiptMessageTask(instance));
	}


	/* ***************************************************************************
	 * Gateway Task
	 * ***************************************************************************
	 */
	public int getPersonalInfo() {
		return addGetPersonalInfoTask();
	}

	private int addGetPersonalInfoTask() {
		connect();
		LogUtils.debug(TAG, "add get personal info task");

		return runTask(new PersonalInfoTask(this));
	}

	/**
	 * 设置密码
	 * @return
	 */
	public int setIndependentPwd() {
		return addSetIndependentPwdTask();
	}

	private int addSetIndependentPwdTask() {
		connect();
		LogUtils.debug(TAG, "add set independent pwd task");
		return runTask(new IndependentPwdTask(instance));
	}

	public int acceptGwInfo() {
		return addAcceptGwInfoTask();
	}

	private int addAcceptGwInfoTask() {
		LogUtils.debug(TAG, "add accept gw info task");
		// Accept tasks go through addTask rather than runTask and skip both connect and
		// getDeviceState; a rejected submit maps to 3.
		boolean res = addTask(new AcceptGWInfoTask(this));
		return res ? 0 : 3;
	}

	public int acceptDevice() {
		return addAcceptDeviceTask();
	}

	private int addAcceptDeviceTask() {
		boolean res = addTask(new AcceptEventTask(this));
		return res ? 0 : 3;
	}

	/**
	 * Queues a SessionTask through runTask; prepareSession is its only caller here.
	 */
	private int addAcceptMessageAckTask() {
		LogUtils.debug(TAG, "add accept MessageAck task");
		return runTask(new SessionTask(this));
	}

	public int acceptPing() {
		return addAcceptPingTask();
	}

	private int addAcceptPingTask() {
		LogUtils.debug(TAG, "add accept ping task");
		boolean res = addTask(new AcceptPresenceTask(this));
		return res ? 0 : 3;
	}

	public int acceptPingAck() {
		return addAcceptPingAckTask();
	}

	private int addAcceptPingAckTask() {
		LogUtils.debug(TAG, "add accept ping task");
		boolean res = addTask(new AcceptPingTask(this));
		return res ? 0 : 3;
	}

	public int registerNotificationListener() {
		return addRegisterNotificationListenerTask();
	}

	/**
	 *  注册网关通知
	 *
	 * @return
	 */
	private int addRegisterNotificationListenerTask() {
		LogUtils.debug(TAG, "add register notification listener task");
		boolean res = addTask(new AcceptNotificationTask(this));
		return res ? 0 : 3;
	}

	/**
	 *  获取网关列表信息
	 *
	 * @param force   为true时不检查缓存
	 * @return
	 */
	private int addGetGwListTask(boolean force) {
		// force skips the cache check. Otherwise the list is requested only when isCached(tag) is
		// true, and 6 is returned without queuing anything.
		connect();
		LogUtils.debug(TAG, "add get gw list task");
		GatewayListTask task = new GatewayListTask(this);
		if (force || isCached(task.getTag())) {
			return runTask(task);
		}
		return 6;
	}

	private String[] getDomainInfo() {

		preferences = PrefsUtils.getPreferences("nexuc_preferences");
		String info = preferences.getString("DOMAIN_INFO", "");

		if (!"".equals(info)) {
			return info.split(";");
		}

		return null;
	}

	/**
	 * Same pattern as most device requests: build the task and queue it only when getDeviceState
	 * returns 0, otherwise return that status unchanged.
	 */
	private int addRefreshTask(String gw, String id) {
		connect();
		UpgradeGwTask task = new UpgradeGwTask(instance, gw, id);
		int ret = getDeviceState(gw, task);
		if (ret == 0) {
			ret = runTask(task);
		}
		return ret;
	}

	private int addGetGwVersionTask(String gw, String id) {
		connect();
		LogUtils.debug(TAG, "get gw version task");
		GetGWBaseInfoTask task = new GetGWBaseInfoTask(this, gw, id);
		int ret = getDeviceState(gw, task);
		if (ret == 0) {
			ret = runTask(task);
		}
		return ret;
	}

	private int addGetGwWanConfigTask(String gw) {
		connect();
		LogUtils.debug(TAG, "get gw wan config task");
		GetGWWanConfigTask task = new GetGWWanConfigTask(instance, gw);
		int ret = getDeviceState(gw, task);
		if (ret == 0) {
			ret = runTask(task);
		}
		return ret;
	}

	/**
	 * 加入登录任务
	 * @return
	 */
	public int connect() {

		// There are three outcomes. It returns 3 when there is no instance. It queues an automatic
		// login when LOGIN_STATUS is true, a username is stored and the session is not
		// authenticated. In every other case it queues only a ConnectTask. Because almost every
		// request calls this first, each request made while logged out or already authenticated
		// queues another ConnectTask.
		int ret;

		//  判断初始化是否存在
		if (instance == null) {
			return 3;
		}

		//   检测账号状态
		if (preferences.getBoolean("LOGIN_STATUS", false)
				&& preferences.contains("XMPP_USERNAME") && !instance.isAuthenticated()) {
			// First is used when no connection object has ever been set, and Reconnect once one
			// exists.
			LoginCallback mode = xmppConnection == null ? LoginCallback.First : LoginCallback.Reconnect;

			switch (preferences.getInt("LOGIN_MODE", 0)) {
			case 0:

				String lastAccount = preferences.getString("LAST_ACCOUNT", "");
				String username = preferences.getString("XMPP_USERNAME", "");
				// Password mode prefers LAST_ACCOUNT and falls back to the stored username when it
				// is blank.
				lastAccount = "".equals(lastAccount) ? username : lastAccount;
				String pwd = preferences.getString("XMPP_PASSWORD", "");
				LogUtils.debug(TAG, "xmppmanager connect:to login.");
				LogUtils.debug(TAG, "connect username :" + lastAccount);
				ret = addLoginTask(lastAccount, pwd, mode);
				break;
			case 1:

				// Token mode passes the stored ATK and OID as the first two arguments of
				// addSendMessageTask, whose parameters are named username and atk.
				ret = addSendMessageTask(
						preferences.getString("ATK", ""),
						preferences.getString("OID", ""),
						mode);

				break;
			// Any other mode value only queues a connection without logging in.
			default:
				ret = addConnectTask();
				break;
			}
		} else {
			LogUtils.debug(TAG, "xmppmanager connect:to connect");
			ret = addConnectTask();
		}
		return ret;
	}

	/**
	 * 断开连接任务
	 *
	 * */
	public class DisconnectTask extends BaseTask {
		/**
		 * Runs at vip priority. Its tag depends only on the flag, so every logout disconnect
		 * shares one tag and every plain disconnect shares another; a logout task is also marked
		 * not pending.
		 */
		private boolean logout = false;

		public DisconnectTask(boolean flag) {
			logout = flag;
			tag = StringUtils.sha1ForClass(XmppManager.DisconnectTask.class,
					String.valueOf(flag));
			if (flag) {
				setPending(false);
			}
			setPriority(TaskManager.TaskPriority.vip);
		}

		@Override
		public String getTag() {
			return tag;
		}

		@Override
		public void run() {
			// The finally block calls pauseGateway (gatewayManager.runNext) whether or not a
			// connection existed and even if the call throws.
			try {
				LogUtils.debug(TAG, "disconnect.run");
				if (xmppConnection != null) {
					// A() is called for a logout and k() for a plain disconnect.
					if (logout) {
						xmppConnection.A();
					} else {
						xmppConnection.k();
					}
				}
			} finally {
				// 取消队列锁
				instance.pauseGateway();
			}
		}
	}

	/**
	 * 获取XMPP用户名
	 * @return
	 */
	public String getUsername() {
		// Empty string when no user has been saved.
		return preferences.getString("XMPP_USERNAME", "");
	}

	/**
	 * 清除存储信息
	 *
	 */
	public void clearStore() {
		gatewayStore.clear();
	}


	/**
	 * Identical to setRecord: queues a SetIPCSensitivityTask after the device check.
	 */
	public int setIntOption(String service, String epId, String id, int value) {
		return setRecord(service, epId, id, value);
	}

	/**
	 * Queues a SetIPCInputVolumeTask; setDeviceIntValue also reaches here.
	 */
	public int sendIntSetting(String service, String epId, String id, int value) {
		connect();

		SetIPCInputVolumeTask task = new SetIPCInputVolumeTask(service, epId, id, value, instance);
		int ret = getDeviceState(service, task);
		if (ret == 0) {
			ret = runTask(task);
		}
		return ret;
	}

	/**
	 * Queues a GetIPCListTask once the device check on service returns 0.
	 */
	public int getDeviceValue(String service, int value) {
		return addDeviceValueTask(service, value);
	}

	private int addDeviceValueTask(String service, int value) {

		connect();

		GetIPCListTask task = new GetIPCListTask(instance, service, value);
		int ret = getDeviceState(service, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * 同步云数据
	 */
	public void syncData()
	{
		// Queues a TicketTask after connect(); the status is discarded.
		addSyncDataTask();
	}

	/**
	 * 同步云数据
	 *
	 * @return
	 */
	private int addSyncDataTask()
	{
		connect();
		return runTask(new TicketTask(instance));
	}

	/**
	 * 登录设备
	 *
	 * */
	public int loginGateway(String service, String password) {
		// Sends port -1 and tlsFlag true to a SnapshotTask for the given service.
		return addAuthTask(service, password, -1, true);
	}

	private int addAuthTask(String service, String password, int port, boolean tlsFlag) {
		connect();
		//   登录工作队列
		SnapshotTask task = new SnapshotTask(instance, service, password, port, tlsFlag);

		//  检测连接状态
		int status = getDeviceState(service, task);
		// A non-zero status is returned as is and nothing is queued.
		return status == 0 ? runTask(task) : status;
	}

	/**
	 * Queues a RemoveIPCDeviceTask after the device check on service.
	 */
	public int setState(String service, String epId, String id) {
		return addSetStateTask(service, epId, id);
	}

	private int addSetStateTask(String service, String epId, String id) {
		connect();

		RemoveIPCDeviceTask task = new RemoveIPCDeviceTask(instance, service, epId, id);
		int ret = getDeviceState(service, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 *  手机腾讯登陆任务
	 *
	 * @param username
	 * @param atk
	 * @param mode
	 * @return
	 */
	private int addSendMessageTask(String username, String atk, LoginCallback mode) {
		// Mirrors addLoginTask with TencentLoginTask in place of LoginTask; the same ConfigMap
		// fields are sent.
		addConnectTask();

		LogUtils.debug(TAG, "add tencent login task");
		String deviceID = getDeviceId();
		String mac = getMacAddress();
		String model = getModel();
		String os = getOsVersion();

		ConfigMap config = new ConfigMap();
		config.setModel(model);
		config.setOs("Android " + os);
		config.setDeviceId(deviceID);
		config.setMac(mac);

		TencentLoginTask task = new TencentLoginTask(instance, username, atk, config, mode);

		return runTask(task);
	}

	public int getGatewayList(boolean force) {
		return addGetGwListTask(force);
	}

	// 获取设备信息
	public int getGwVersion(String service, String epId) {
		// Queues a GetGWBaseInfoTask after the device check on service.
		return addGetGwVersionTask(service, epId);
	}

	public int getGwWanConfig(String epId) {
		return addGetGwWanConfigTask(epId);
	}

	/**
	 * Queues a LinkageTask with Del. There is no getDeviceState check, so it is queued even when
	 * disconnected.
	 */
	public int deleteItem(String epId, String id, String keyName) {
		return addDeleteItemTask(epId, id, keyName);
	}

	private int addDeleteItemTask(String epId, String id, String keyName) {
		connect();
		return runTask(new LinkageTask(epId, id, LinkageTask.LinkageOperation.Del, keyName, instance));
	}


	/**
	 * Queues a GetDefenceTask carrying pwd after the device check on service.
	 */
	public int setPassword(String service, String epId, String pwd) {
		return addSetAccountTask(service, epId, pwd);
	}

	private int addSetAccountTask(String service, String epId, String pwd) {
		connect();

		GetDefenceTask task = new GetDefenceTask(instance, service, epId, pwd);
		int ret = getDeviceState(service, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a ModifyIPCDeviceTask after the device check on service.
	 */
	public int controlDevice(String service, String id, String action, String pwd) {
		return addControlTask(service, id, action, pwd);
	}

	private int addControlTask(String service, String id, String action, String pwd) {
		connect();

		ModifyIPCDeviceTask task = new ModifyIPCDeviceTask(instance, service, id, action, pwd);
		int ret = getDeviceState(service, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a LinkageInfoTask in Get mode with no device check.
	 */
	public int getItem(String epId, String id, String keyName) {
		return addGetItemTask(epId, id, keyName);
	}

	private int addGetItemTask(String epId, String id, String keyName) {
		connect();
		return runTask(new LinkageInfoTask(epId, id, keyName, LinkageInfoTask.Mode.Get, instance));
	}

	public int getIpcStatus(String service, String epId, String id) {
		return addGetIpcStatusTask(service, epId, id);
	}

	private int addGetIpcStatusTask(String service, String epId, String id) {
		connect();
		GetIPCStatusTask task = new GetIPCStatusTask(instance, service, epId, id);
		int ret = getDeviceState(service, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a GetSensorListTask, checking epId with getDeviceState.
	 */
	public int getDeviceSetting(String epId, String id, String keyName) {
		return addCheckUpdateTask(epId, id, keyName);
	}

	private int addCheckUpdateTask(String epId, String id, String keyName) {
		connect();
		GetSensorListTask task = new GetSensorListTask(instance, epId, id, keyName);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a LinkageInfoTask in Set mode with the given ScheduledTask, with no device check.
	 */
	public int setDeviceSetting(String epId, String id, String keyName, ScheduledTask config){
		return addSetDeviceTask(epId, id, keyName, config);
	}


	private int addSetDeviceTask(String epId, String id, String keyName, ScheduledTask config) {
		connect();
		return runTask(new LinkageInfoTask(epId, id, keyName, config, LinkageInfoTask.Mode.Set, instance));
	}

	/**
	 * This, clampProject and addDeviceInfo build ClampProjectTask through three different
	 * constructors; each one checks its first argument with getDeviceState.
	 */
	public int addDeviceRecord(String epId, String id, String keyName, String value) {
		connect();
		ClampProjectTask task = new ClampProjectTask(epId, id, keyName, value, this);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	public int clampProject(String epId, String id, String keyName) {
		connect();
		ClampProjectTask task = new ClampProjectTask(epId, id, keyName, this);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	public int addDeviceInfo(String gw, String epId, ProjectInfo project) {
		connect();

		ClampProjectTask task = new ClampProjectTask(gw, epId, project.getEpid(), project.getOid(),
				project.getName(), project.getIcon(), project.getActions(), this);
		int ret = getDeviceState(gw, task);
		if (ret == 0) {
			ret = runTask(task);
		}
		return ret;
	}

	/**
	 * The runTask status is discarded and no device check is made.
	 */
	public void reportDevice(String gw, String epId, String pid, String user) {
		sendDeviceReport(gw, epId, pid, user);
	}

	private void sendDeviceReport(String gateway, String device, String pid, String user) {
		connect();
		runTask(new GetSmartInfoTask(gateway, device, pid, user, instance));
	}

	/**
	 * Queues an UpgradeGwTask after the device check on gw.
	 */
	public int getDeviceInfo(String gw, String epId) {
		return addRefreshTask(gw, epId);
	}

	/**
	 * gw becomes the epId parameter of addSetStatusTask, so the gateway is what getDeviceState
	 * checks; the SetSensorInfoTask receives gw, epId, mid, pwd and type in that order.
	 */
	public int setStatus(String gw, String epId, String mid, String pwd,
						 SensorConstants.SensorType type) {
		return addSetStatusTask(gw, epId, mid, pwd, type);
	}

	private int addSetStatusTask(String epId, String id, String action,
								 String pwd, SensorConstants.SensorType type) {
		connect();
		SetSensorInfoTask task = new SetSensorInfoTask(instance, epId, id, action, pwd, type);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a SmartVirtualSceneTask built from the two ids, checking gw.
	 */
	public int getStatus(String gw, String epId) {
		return addGetStatusTask(gw, epId);
	}

	private int addGetStatusTask(String epId, String id) {
		connect();
		SmartVirtualSceneTask task = new SmartVirtualSceneTask(epId, id, instance);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Same argument order as setStatus, but queues a SetSensorDelayTask.
	 */
	public int updateStatus(String gw, String epId, String mid, String pwd,
							SensorConstants.SensorType type) {
		return addUpdateStatusTask(gw, epId, mid, pwd, type);
	}

	private int addUpdateStatusTask(String epId, String id, String action,
									String pwd, SensorConstants.SensorType type) {
		connect();
		SetSensorDelayTask task = new SetSensorDelayTask(instance, epId, id, action, pwd, type);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Same argument order as setStatus, but queues a DelLinkageTask with a connection type.
	 */
	public int deleteLinkage(String gw, String epId, String mid, String pwd,
							 SensorInfo.ConnectionType type) {
		return addDelLinkageTask(gw, epId, mid, pwd, type);
	}

	private int addDelLinkageTask(String epId, String id, String action,
								  String pwd, SensorInfo.ConnectionType type) {
		connect();
		DelLinkageTask task = new DelLinkageTask(instance, epId, id, action, pwd, type);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a SensorDataTask with the dates, count and page passed unchanged and no device check.
	 */
	public int queryHistory(String epId, String id, Date begin, Date end,
							int count, int page, List sensors) {
		return addHistoryTask(epId, id, begin, end, count, page, sensors);
	}

	private int addHistoryTask(String epId, String id, Date begin, Date end,
			int count, int page, List sensors) {
		connect();
		return runTask(new SensorDataTask(epId, id, begin, end, count, page,
				sensors, instance));
	}

	// 开启／关闭网关的相机
	public int setSwitch(String username, String epId, String item, boolean value) {
		// Queues an IPCNMARefreshTask with no device check.
		return addSwitchTask(username, epId, item, value);
	}

	private int addSwitchTask(String username, String epId, String item, boolean value) {
		connect();
		return runTask(new IPCNMARefreshTask(instance, username, epId, item, value));

	}

	/**
	 * Queues a DelSensorTask; name and pwd arrive as its keyName and user arguments.
	 */
	public int addRecord(String epId, String id, String name, String pwd,
						 SensorInfo.ConnectionType type) {
		return addRecordTask(epId, id, name, pwd, type);
	}

	private int addRecordTask(String epId, String id, String keyName,
							  String user, SensorInfo.ConnectionType type) {
		connect();
		DelSensorTask task = new DelSensorTask(instance, epId, id, keyName, user, type);

		int ret = getDeviceState(epId, task);
		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a GetLinkageTask, and the online check is made on the username argument.
	 */
	public int addNotify(String username, String epId, String pid, String pwd, SensorInfo.ConnectionType type) {
		return addNotifyTask(username, epId, pid, pwd, type);
	}

	private int addNotifyTask(String username, String epId, String pid, String msg, SensorInfo.ConnectionType type) {
		connect();
		GetLinkageTask task = new GetLinkageTask(instance, username, epId, pid, msg, type);
		int ret = getDeviceState(username, task);
		if (ret == 0) {
			ret = runTask(task);
		}
		return ret;
	}

	/**
	 * The GetAppPrivateFileTask receives epId before service, the reverse of this method's
	 * parameter order; there is no device check.
	 */
	public int sendNotice(String service, String epId, String id, String value) {
		connect();
		return runTask(new GetAppPrivateFileTask(epId, service, id, value, instance));
	}

	public String getTicket() {
		return ticket;
	}

	/**
	 * Queues a VCardTask for epId with no device check.
	 */
	private int addGetPresenceTask(String epId) {
		connect();
		LogUtils.debug(TAG, "get presence task");
		return runTask(new VCardTask(this, epId));
	}

	public int getPresence(String epId) {
		return addGetPresenceTask(epId);
	}

	/**
	 * Calls runNext on the task manager; DisconnectTask calls this from its finally block.
	 */
	public void pauseGateway() {
		if (gatewayManager != null) {
			gatewayManager.runNext();
		}
	}

	/**
	 * Calls clearFinished on the task manager; disconnect calls this before queuing a
	 * DisconnectTask.
	 */
	public void resumeGateway() {
		if (gatewayManager != null) {
			gatewayManager.clearFinished();
		}
	}

	private int addPresenceTask(String epId, h.b_2 type, String status) {
		return runTask(new PresenceReportTask(this, epId, type, status));
	}

	/**
	 * Only the available type triggers a contact lookup, keyed by a value taken from the current
	 * connection. When a DeviceRecord is found, its ssid and name are sent; otherwise both stay
	 * null. The name travels as the status argument of PresenceReportTask.
	 */
	public int setPresence(h.b_2 type) {
		String nick = null;
		String uid;
		DeviceRecord record;

		if (type.equals(h.b_2.available)
				&& (record = new ContactStore(context).getByUid(
						org.jivesoftware.smack.g.o.f(getXmppConnection().p()))) != null) {
			uid = record.ssid;
			nick = record.name;
		} else {
			uid = null;
		}

		return addPresenceTask(uid, type, nick);
	}

	public void onMessageId(String sessionId) {

	}

	/**
	 * Updates the service name and the derived id in the same way as saveAccount, without touching
	 * the login state.
	 */
	public void saveServiceName(String name) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("XMPP_SERVICE_NAME", name);

		editor.putString("VHOME_NEXUCID", "vendor@team." + name);

		editor.commit();
	}

	public String getProductName() {
		return "SmartHome";
	}

	/** 获取应用版本号 */
	public String getAppVersion() {
		// Falls back to 0.8 when no version name has been stored.
		return preferences.getString("PACKAGE_VERSIONAME", "0.8");
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Maps DeviceManager's message type to an offline string using the same grouping as
	 * getDeviceState: 6, then 4–5, then 20–22, with everything else treated as gateway offline.
	 * smartService is preferred when present, and null is returned only when both it and context
	 * are null.
	 */
	public String getOfflineMessage(String service) {
		if (smartService != null) {
			int type = DeviceManager.getInstance(smartService).getMessageType(service);
			switch (type) {
			case 6:
				return smartService.getString(Resources2.Strings.ns_offline);

			case 4:
			case 5:
				return smartService.getString(Resources2.Strings.ne200_offline);

			case 20:
			case 21:
			case 22:
				return context.getString(Resources2.Strings.sns_offline);

			default:
				return smartService.getString(Resources2.Strings.gw_offline);
			}
		} else if (context != null) {
			int type = DeviceManager.getInstance(context).getMessageType(service);
			switch (type) {
				case 6:
					return context.getString(Resources2.Strings.ns_offline);

				case 4:
				case 5:
					return context.getString(Resources2.Strings.ne200_offline);

				case 20:
				case 21:
				case 22:
					return context.getString(Resources2.Strings.sns_offline);

				default:
					return context.getString(Resources2.Strings.gw_offline);
			}
		}

		return null;
	}

	public int changePassword(String service) {
		return addChangePasswordTask(service);
	}

	private int addChangePasswordTask(String service) {
		connect();
		LogUtils.debug(TAG, "add set independent pwd task");
		return runTask(new SetIndependentPwdTask(instance, service));
	}

	public int getNmaInfo(String service) {
		return addGetNmaInfoTask(service);
	}

	private int addGetNmaInfoTask(String service) {
		connect();
		GetNMAInfoTask task = new GetNMAInfoTask(instance, service);
		int ret = getDeviceState(service, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	public int getProperty(String service, String epId) {
		return addGetPropertyTask(service, epId);
	}

	private int addGetPropertyTask(String epId, String id) {
		connect();
		return runTask(new LinkageTask(epId, id, LinkageTask.LinkageOperation.Get, null, instance));
	}

	public int setProperty(String service, String epId, Action action) {
		return addSetPropertyTask(service, epId, action);
	}

	private int addSetPropertyTask(String epId, String id, Action action) {
		connect();
		return runTask(new LinkageTask(epId, id, action, LinkageTask.LinkageOperation.Set, instance));
	}

	public int updateProperty(String service, String epId, Action action) {
		return addAddPropertyTask(service, epId, action);
	}

	private int addAddPropertyTask(String epId, String id, Action action) {
		connect();
		return runTask(new LinkageTask(epId, id, action, LinkageTask.LinkageOperation.Add, instance));
	}

	public int bindDevice(String service, String epId) {
		connect();
		return runTask(new AppPrivFileTask(epId, service, instance));
	}

	public int getAppPrivateFile(String service, String epId, String id) {
		connect();
		return runTask(new FileUrlTask(epId, service, id, instance));
	}

	public int linkDevice(String service, String epId, String id) {
		connect();
		return runTask(new SetAppPrivateFileTask(epId, service, id, instance));
	}

	/**
	 * Both identifiers are read from system services at call time and are sent in the login
	 * ConfigMap and in the device report.
	 */
	public String getMacAddress() {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return manager.getConnectionInfo().getMacAddress();
	}

	public String getDeviceId() {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getDeviceId();
	}

	/**
	 * Queues a SmartVirtualSceneTask carrying the FloorArea and flag, checking the first argument.
	 */
	public int setPrivilege(String username, String friend, FloorArea area, boolean flag) {
		return addPrivilegeTask(username, friend, area, flag);
	}

	private int addPrivilegeTask(String epId, String id, FloorArea area, boolean flag) {
		connect();

		SmartVirtualSceneTask task = new SmartVirtualSceneTask(epId, id, area, flag, instance);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a SmartVirtualSceneTask built with keyName, checking epId.
	 */
	public int querySmartScene(String epId, String id, String keyName) {
		return addQuerySceneTask(epId, id, keyName);
	}

	private int addQuerySceneTask(String epId, String id, String keyName) {
		connect();

		SmartVirtualSceneTask task = new SmartVirtualSceneTask(epId, id, keyName, instance);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}


	/**
	 * Queues a SetLinkageInfoTask with the ManagedSensor, checking epId.
	 */
	public int sendCommand(String epId, String vendor, ManagedSensor sensor) {
		return addCommandTask(epId, vendor, sensor);
	}

	private int addCommandTask(String epId, String id, ManagedSensor sensor) {
		connect();
		SetLinkageInfoTask task = new SetLinkageInfoTask(instance, epId, id, sensor);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a SetSensorDefenceTask with the switch state, checking epId.
	 */
	public int addCustomCommand(String epId, String vendor, String item, SensorConstants.SwitchState state) {
		return addCustomTask(epId, vendor, item, state);
	}

	private int addCustomTask(String epId, String id, String item, SensorConstants.SwitchState state) {
		connect();
		SetSensorDefenceTask task = new SetSensorDefenceTask(instance, epId, id, item, state);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a SetDefenceTask carrying the CameraSettings, checking epId.
	 */
	public int setCameraSettings(String epId, String uid, CameraSettings settings) {
		return addSetCameraTask(epId, uid, settings);
	}

	private int addSetCameraTask(String epId, String uid, CameraSettings settings) {
		connect();
		SetDefenceTask task = new SetDefenceTask(instance, epId, uid, settings);

		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a SetIPCSensitivityTask; setIntOption delegates here.
	 */
	public int setRecord(String epId, String vendor, String item, int value) {
		connect();
		SetIPCSensitivityTask task = new SetIPCSensitivityTask(epId, vendor, item, value, instance);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Adds nothing over sendPropertyCommandImpl, which queues a SetIPCVideoQualityTask after the
	 * device check on epId.
	 */
	public int sendPropertyCommand(String epId, String vendor, String id, CameraSettings.VideoQuality quality) {
		return sendPropertyCommandImpl(epId, vendor, id, quality);
	}

	public int sendPropertyCommandImpl(String epId, String vendor, String id, CameraSettings.VideoQuality quality) {
		connect();
		SetIPCVideoQualityTask task = new SetIPCVideoQualityTask(epId, vendor, id, quality, instance);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Gatekeeper for device requests. It returns 2 when the connection is down. For an online
	 * device it returns 0 only when isCached(tag) is true, and 6 otherwise. For an offline device
	 * it returns a status chosen by device type.
	 */
	private int getDeviceState(String vendor, BaseTask task) {
		int ret = 6;
		if (isConnected()) {
			if (deviceManager.isOnline(vendor)) {
				if (isCached(task.getTag())) {
					ret = 0;
				}
			} else {
				int messageType = DeviceManager.getInstance(context).getMessageType(vendor);
				// getDeviceType is consulted only when messageType is 0, and a result of -1 falls
				// back to messageType. Example: messageType 0 with device type 4 gives type 4 and
				// status 9. messageType 0 with device type -1 gives type 0, which reaches the
				// final branch as 5.
				int type;
				if (messageType != 0
						|| (type = DeviceManager.getInstance(context).getDeviceType(vendor)) == -1) {
					type = messageType;
				}

				if (type == 6) {
					/* 7-ns离线 */
					ret = 7;
				} else if (type == 1 || type == 2 || type == 62 || type == 61 || type == 8) {
					/* 5-网关离线 */
					ret = 5;
				} else if (type == 4 || type == 5) {
					/* 9-ne200离线 */
					ret = 9;
				} else if (type == 7) {
					ret = 8;
				} else if (type == 20 || type == 21 || type == 22) {
					/* 10-sns离线 */
					ret = 10;
				} else {
					ret = 5;
				}
			}
		} else {
			/* 2-xmpp连接断开 */
			ret = 2;
		}
		return ret;
	}

	/**
	 * Same as sendIntSetting, with the arguments passed straight through.
	 */
	public int setDeviceIntValue(String epId, String vendor, String id, int value) {
		return sendIntSetting(epId, vendor, id, value);
	}

	/**
	 * Queues the SessionTask; its status is discarded.
	 */
	public void prepareSession() {
		addAcceptMessageAckTask();
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Queues a SetIPCTimerTask with the toggle state and name, checking epId.
	 */
	public int sendInvite(String epId, String vendor, String item, Device2.ToggleState toggle, String name) {
		return addInviteTask(epId, vendor, item, toggle, name);
	}

	private int addInviteTask(String epId, String id, String keyName, Device2.ToggleState mode, String name) {
		connect();

		SetIPCTimerTask task = new SetIPCTimerTask(epId, id, keyName, mode, name, instance);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues an AddLinkageTask with the ManagedSensor, checking epId.
	 */
	public int sendDelete(String epId, String id, String name, ManagedSensor sensor) {
		return addDeleteTask(epId, id, name, sensor);
	}

	private int addDeleteTask(String epId, String id, String keyName, ManagedSensor sensor) {
		connect();
		AddLinkageTask task = new AddLinkageTask(instance, epId, id, keyName, sensor);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * Queues a GetSmartInfoListTask with the scene list, checking epId.
	 */
	public int sendSceneList(String epId, String vendor, String id, String name, List sceneList) {
		return addSceneTask(epId, vendor, id, name, sceneList);
	}

	private int addSceneTask(String epId, String id, String keyName, String name, List lists) {
		connect();
		GetSmartInfoListTask task = new GetSmartInfoListTask(epId, id, keyName, name, lists, this);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * name and value are swapped into addDeviceTask's value and name parameters, and that method
	 * swaps them back when building the task. GetSmartInfoByEpidsTask therefore receives epId,
	 * vendor, id, common, action, name, value in this method's order.
	 */
	public int sendDeviceData(String epId, String vendor, String id, String common, String action, String name, String value) {
		return addDeviceTask(epId, vendor, id, common, action, name, value);
	}

	private int addDeviceTask(String epId, String id, String keyName, String template, String action, String value, String name) {
		connect();
		GetSmartInfoByEpidsTask task = new GetSmartInfoByEpidsTask(epId, id, keyName, template, action, value, name, instance);
		int ret = getDeviceState(epId, task);

		if (ret == 0) {
			ret = runTask(task);
		}

		return ret;
	}

	/**
	 * 队列是否在缓存中
	 * @param flag
	 * @return
	 */
	public boolean isCached(String flag) {
		// Returns gatewayStore.isExpired(flag) directly; getDeviceState and addGetGwListTask queue
		// a request only when this is true.
		return gatewayStore.isExpired(flag);
	}

	/**
	 * Null while no connection has been set; otherwise whatever B() returns.
	 */
	public List getConnectionEntries() {
		return xmppConnection == null ? null : xmppConnection.B();
	}

	public boolean isAuthenticated() {
		return xmppConnection != null && xmppConnection.f() && xmppConnection.g();
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean login) {
		autoLogin = login;
	}

	public aa getXmppConnection() {
		return xmppConnection;
	}

	public g_2 getSmackConnection() {
		return connection;
	}

	public AcceptGWInfoTask.GWInfoListener getRosterHandler() {
		return rosterHandler;
	}

	public AcceptNotificationTask.NotificationListener getMessageHandler() {
		return messageHandler;
	}

	public AcceptPingTask.PingListener getIqHandler() {
		return iqHandler;
	}

	public AcceptPresenceTask.PresenceListener getPingListener() {
		return pingListener;
	}

	public AcceptEventTask.MessageDispatcher getEventListener() {
		return notifier;
	}

	/**
	 * Returns the KeepAliveHandler created during field initialisation, which the keep-alive and
	 * ping methods post to.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Reports hostSaved, which only saveXmppServer sets and only setHostSaved resets.
	 */
	public boolean isHostChanged() {
		return hostSaved;
	}

	public void setHostSaved(boolean saved) {
		hostSaved = saved;
	}

	public void setTicket(String t) {
		LogUtils.debug(TAG, " ticket : " + t);
		ticket = t;
	}

	/**
	 * Once this is set, connect switches from First to Reconnect login mode, and isConnected and
	 * getDeviceState begin to consult the connection.
	 */
	public void setXmppConnection(aa connection) {
		xmppConnection = connection;
	}

	public void setConnecting(boolean flag) {
		connecting = flag;
	}

	public SmartService getSmartService() {
		return smartService;
	}

	/**
	 * A null service is ignored, as in onService.
	 */
	public void setSmartService(SmartService service) {
		if (service != null) {
			smartService = service;
		}
	}

}
