/*
 * Downloads an APK into a file created from the app name and version, and then opens the system
 * installer. onStartCommand reads the URL and flags, creates the file, shows the progress
 * notification and starts a worker thread that runs DownloadTask and then startDownload. Results
 * come back as handler messages that DownloadHandler turns into toasts, installation or shutdown.
 * Package-private fields such as downloader, apkFile, notification and viewIntent are shared state
 * read by the handler, the listener and the receivers. When notifyUI is false, the download runs
 * silently and NetworkChangeReceiver stops it if Wi-Fi is off.
 */
package com.sn.shome.lib.utils.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.sn.shome.lib.Resources2.Ids;
import com.sn.shome.lib.Resources2.Layouts;
import com.sn.shome.lib.Resources2.Strings;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;
import java.util.Locale;

/**
 * 
 * 这个Service用来下载一个指定的Apk文件，下载完成后使用系统界面直接安装APP
 * 
 */
public class DownloadService extends Service 
{
	/**
	 * Set on each onStartCommand and cleared in onDestroy, so getInstance returns null outside
	 * that window.
	 */
	private static DownloadService instance;

	static final String TAG = DownloadService.class.getCanonicalName();

	/**
	 * 该受者用于当下载apk的过程中，处理用户取消下载任务， 当弹出一个小的进度提示窗口时，在该窗口中会有一个按钮 (取消),用户击此按钮时，可以终止下载和实现对window的关闭操作
	 */
	BroadcastReceiver closeReceiver = new NotificationCloseReceiver(this);
	
	private BroadcastReceiver networkReceiver;
	NotificationManager notificationManager;

	/** 自定义的Notification对象 */
	Notification notification;

	private PendingIntent contentPendingIntent;

	
	/** 自定义Notification布局界面 */
	RemoteViews notificationView;

	/** 用户点击notification时打开的Intent，也用于停止该Service */
	Intent viewIntent;


	/** 下载器 */
	FileDownloader downloader;
	/** 保存的apk文件 */
	File apkFile;
	
	private SmartService smartService;

	/** 下载的apk文件的url，在onStartCommand里通过intent.getStringExtra("uri")获取 */
	String downloadUrl = null;

	/** apk文件名，由app_name和intent的"version"属性组成 */
	private String title;

	/** 下载子线程 */
	private Thread downloadThread;

	/**
	 * Built when the service object is constructed, which happens on the main thread, so
	 * handleMessage runs there and can touch toasts and notifications.
	 */
	final Handler handler = new DownloadHandler(this);
	
	private String autoFlag = null;
	
	/**
	 * Read from the "isNotifyUI" extra in onStartCommand, with a default of true; false suppresses
	 * the notification, toasts and auto-install.
	 */
	private boolean notifyUI = true;

	public static DownloadService getInstance()
	{
		return instance;
	}
	
	final boolean isNotifyUI()
	{
		return this.notifyUI;
	}
	
	private void registerNetworkReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(networkReceiver, filter);
	}
	
	private void unregisterNetworkReceiver()
	{
		unregisterReceiver(networkReceiver);
	}
	
	/**
	 * 开始下载apk
	 * @param uri
	 * @param path
	 */
	public void startDownload(String uri, String path) throws Exception
	{
		LogUtils.debug(TAG, "download url:" + uri);
		LogUtils.debug(TAG, "file dir:" + apkFile.getPath());
		File fn = apkFile.getParentFile();
		downloader = new FileDownloader(getApplicationContext(), uri, fn, apkFile.getName(), 1);
		//下载文件大小
		int onDownloadSize = downloader.getFileSize();
		LogUtils.debug(TAG, " onDownloadSize = " + onDownloadSize + "B");
		boolean isEnoughSpace = FileUtils.hasEnoughSpace(path, onDownloadSize);
		// Logged in whole kilobytes rounded up by one: 2048 bytes gives 3.
		LogUtils.info(TAG, "file size:" + (onDownloadSize/1024 + 1));
		String result = isEnoughSpace ? "Enough space" : "out of free space";
		LogUtils.debug(TAG, result);
		if (isEnoughSpace == false) 
		{
			throw new Exception("out of free space.");
		}
		//检测应用文件
		boolean apkFileExists = FileUtils.isFileExists(getApplicationContext(), path);
		LogUtils.debug(TAG, "download app file:" + path);
		LogUtils.debug(TAG, "download app is file exists:" + (apkFileExists ? "yes" : "no"));
		
		if (apkFileExists) 
		{
			throw new Exception("file exitsts.");
		}
		// The listener keeps the size queried above for its percentage calculation.
		downloader.download(new DownloadProgressListener(this, onDownloadSize, uri));
	}
	
	public void setNotifyUI(boolean value)
	{
		LogUtils.debug(TAG, "download app setIsNotifyUI : " + value);
		this.notifyUI = value;
		if (this.notifyUI)
		{
			// The notification is built on the handler thread, so this can be called from any
			// thread.
			Message message = handler.obtainMessage(3);
			handler.sendMessage(message);
		}
	}

	/**
	 * 启动app下载的子线程
	 */
	public void startDownloadThread() 
	{
		// The empty Message is handed to the task, which fills it only on failure.
		Message message = new Message();
		this.downloadThread = new Thread(new DownloadTask(this, message));
		// SmartService holds the thread until stopService passes it null.
		smartService.setDownloadThread(downloadThread);
		downloadThread.start();
	}

	/**
	 * showNotification
	 */
	public void showNotification() 
	{
		notification = new Notification();
		notificationView = new RemoteViews(getPackageName(),
				Layouts.view_notification);

		// This action must match the filter registered in onStartCommand and the check in
		// NotificationCloseReceiver, or the close button does nothing.
		Intent intent = new Intent("vhome_download_notification_close_click");
		PendingIntent closePendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, 0);
		notificationView.setOnClickPendingIntent(Ids.notificationBtn, closePendingIntent);

		notification.icon = android.R.drawable.stat_sys_download;

		notificationView.setTextViewText(Ids.notificationTitle,
				(String) getString(Strings.download_the_latest_version));
		notificationView.setTextViewText(Ids.notificationPercent, "0%");
		notificationView.setProgressBar(Ids.notificationProgress,
				100, 0, false);

		notification.contentView = notificationView;
		// Tapping the notification targets viewIntent, which points at this service class.
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		contentPendingIntent = PendingIntent.getActivity(this, 0,
				viewIntent, 0);
		notification.contentIntent = contentPendingIntent;

		notificationManager.notify(0, notification);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy() 
	{
		LogUtils.debug(TAG, "download app service is destroyed");
		
		// Each unregister is guarded separately because a receiver may never have been registered,
		// or may already have been removed on the null-intent path, which makes unregister throw.
		try 
		{
			unregisterReceiver(closeReceiver);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			unregisterNetworkReceiver();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		DownloadService.instance = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		smartService = ((VhomeApplication) this.getApplication()).getSmartService();
		this.networkReceiver = new NetworkChangeReceiver(smartService);
		registerNetworkReceiver();
		DownloadService.instance = this;
		LogUtils.debug(TAG, "intent is " + (intent == null ? "null" : "no null"));
		if (notificationManager == null) 
		{
			notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		}

		// A null intent means the system restarted the service with no request; it cleans up and
		// returns START_NOT_STICKY so no restart follows.
		if (intent == null) 
		{
			try 
			{
				this.notificationManager.cancel(0);
				this.unregisterReceiver(this.closeReceiver);
			} 
			catch (Exception e) 
			{
			}
			
			return START_NOT_STICKY;
		}
		
		// 在notification中增加取消功能，使得用户可以随时终止下载
		IntentFilter filter = new IntentFilter();
		filter.addAction("vhome_download_notification_close_click");
		registerReceiver(this.closeReceiver, filter);

		this.title = getString(Strings.app_name)
				+ intent.getStringExtra("version");
		
		this.notifyUI = intent.getBooleanExtra("isNotifyUI", true);

		String uriStr = intent.getStringExtra("uri");
		
		if (uriStr != null) 
		{
			if (!uriStr.toLowerCase(Locale.getDefault()).startsWith("http://")
					&& !uriStr.toLowerCase(Locale.getDefault()).startsWith(
							"ftp://")
					&& !uriStr.toLowerCase(Locale.getDefault()).startsWith(
							"https://")) 
			{
				uriStr = "http://" + uriStr;
			}
			this.downloadUrl = uriStr;
		}
		
		this.autoFlag = intent.getStringExtra("auto");
		// Serves both as the stop target for stopService and as the notification's content intent.
		this.viewIntent = new Intent(this, DownloadService.class);

		//开始下载
		try 
		{
			if (this.getApplicationContext() == null) 
			{
				throw new Exception("file create fail");
			}
			apkFile = FileUtils.createFile(this.getApplicationContext(), this.title);
			
			if (apkFile == null) 
			{
				throw new Exception("file create fail");
			}
			if (isNotifyUI())
			{
				this.showNotification();
			}
			
			startDownloadThread();
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Exception exception = new Exception("file create fail");

			Message msg = new Message();
			msg.what = 0;
			msg.obj = exception;
			this.handler.sendMessage(msg);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean stopService(Intent name) 
	{
		LogUtils.debug(TAG, "download app service stopService");
		smartService.setDownloadThread(null);

		if (notificationManager != null) 
		{
			notificationManager.cancel(0);
		}

		return super.stopService(name);
	}
	
	public class NetworkChangeReceiver extends BroadcastReceiver
	{
	    private SharedPreferences prefs = null;
	    private Context context;

		public NetworkChangeReceiver(Context context)
		{
			this.context = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Only silent downloads react to network changes; Wi-Fi being off stops the downloader
			// if one exists.
			if (!DownloadService.this.isNotifyUI())
			{
	        	boolean wifiEnabled = WifiUtils.getInstance(context).isWifiEnabled();
	        	if (!wifiEnabled && DownloadService.this.downloader != null)
	        	{
	        		LogUtils.debug(TAG, "download app stopDownload : " + DownloadService.this.isNotifyUI());
	        		DownloadService.this.downloader.stop();
	        	}
			}
		}
	}
}
