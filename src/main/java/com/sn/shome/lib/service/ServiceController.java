/*
 * Process-wide singleton that starts and stops the app's NsdpService and SmartService with intents
 * limited to the app's package. When first built, it writes push-server, callback and version
 * details to the nexuc_preferences store. The first non-null Context given to getInstance is kept
 * for the singleton's life; later contexts are ignored.
 */
package com.sn.shome.lib.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.sn.shome.lib.utils.PrefsUtils;

public final class ServiceController {
	
	private static final String TAG = ServiceController.class.getCanonicalName();
	
	private static ServiceController instance;
	
	Context context;

	private SharedPreferences prefs;
	
	private String xmppHost;
	
	private String xmppPort;
	
	private String apiKey;
	
	private String callbackPackage;
	
	private String callbackClass;

	public static ServiceController getInstance(Context context) {
		if (context == null)
			return null;
		if (instance != null)
			return instance;
		instance = new ServiceController(context);
		return instance;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one; the start happens 100 ms later.
	 */
	public void startSmartServiceDelayed() {
		Handler handler = new Handler();
		handler.postDelayed(new StartSmartTask(this), 100);
	}
	
	/**
	 * The service is started from a new background thread instead of the caller's thread.
	 */
	public void startNsdpServiceAsync() {
		new Thread(new StartNsdpTask(this)).start();
	}
	
	public void stopSmartService() {

		Intent ssdpIntent = SmartService.createServiceIntent();
		ssdpIntent.setPackage(context.getPackageName());

		context.stopService(ssdpIntent);
	}


	public void stopNsdpService() {

		Intent intent = NsdpService.createServiceIntent();
		intent.setPackage(context.getPackageName());
		
		context.stopService(intent);
	}

	private ServiceController(Context context) {
		
		this.context = context;
		
		prefs = PrefsUtils.getPreferences("nexuc_preferences");
		
		// The callback names are set only for an Activity context; otherwise null values are
		// written for them.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			callbackPackage = activity.getPackageName();
			callbackClass = activity.getClass().getName();
		}
		
		apiKey = "YOUR_API_KEY";
		
		xmppHost = "push.example";
		
		xmppPort = "5223";
		
		PackageManager packageManager = this.context.getPackageManager();
		String versionName = "";
		int versioCode = 0;
		// If the lookup fails, the name stays "" and the code stays 0.
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
			versioCode = pInfo.versionCode;
			versionName= pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("API_KEY", apiKey);
		// Host and port are written only when either one is missing, so stored values survive; the
		// API key, callback and version entries are overwritten on each construction.
		if ((!prefs.contains("XMPP_HOST")) || (!prefs.contains("XMPP_PORT"))) {
			editor.putString("XMPP_HOST", xmppHost);
			editor.putInt("XMPP_PORT", Integer.parseInt(xmppPort));
		}
		editor.putString("CALLBACK_ACTIVITY_PACKAGE_NAME", callbackPackage);
		editor.putString("CALLBACK_ACTIVITY_CLASS_NAME", callbackClass);
		editor.putString("PACKAGE_VERSIONAME",versionName);
		editor.putInt("PACKAGE_VERSIONCODE",versioCode);
		editor.commit();
	}
}
