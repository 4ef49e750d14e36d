/*
 * Android service that, from onCreate to onDestroy, keeps a PhoneStateReceiver registered for
 * platform phone-state broadcasts, giving it this service so it can reach the public state fields.
 * Static helpers work without an instance: runOnUIThread for the main looper and runOnWorkerThread
 * for one shared background thread.
 */
package org.telnevio.vsip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.telnevio.vsip.service.impl.ethernet.reflect.SystemProperties;
import org.telnevio.vsip.util.Log;

/**
 * Host service of the engine: it watches the local phone's call state (PhoneStateReceiver) and
 * gives the engine its UI and worker threads.
 */
public class VsipNativeService extends Service {
	public static final String TAG = VsipNativeService.class.getCanonicalName();

	/** set while the engine itself broadcasts a phone state. */
	public static boolean xoaSend = false;

	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the first runOnWorkerThread call, which creates it under the class lock.
	 */
	private static Handler sWorkerHandler;

	public int currentState = 0;
	public int oldState = 0;
	public boolean lock = false;
	public TelephonyManager tpManager;

	private PhoneStateReceiver mPhoneStateReceiver;

	/**
	 * @return true when calls of a third-party dialler on this device are to block vsip calls.
	 */
	public static boolean useThirdParty() {
		return SystemProperties.getBoolean("sys.xoa.use_third_party", false);
	}

	public static void runOnUIThread(Runnable r) {
		// On the main thread the runnable runs before this returns; elsewhere it is queued and
		// runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sUiHandler.post(r);
		}
	}

	public static synchronized void runOnWorkerThread(Runnable r) {
		// synchronized keeps two first callers from starting two threads; all runnables then run
		// on that one thread in posting order.
		if (sWorkerHandler == null) {
			HandlerThread thread = new HandlerThread("vsip-worker");
			thread.setDaemon(true);
			thread.start();
			sWorkerHandler = new Handler(thread.getLooper());
		}
		sWorkerHandler.post(r);
	}

	public static Context getContext() {
		return VsipApplication.getContext();
	}

	void LOG(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPhoneStateReceiver = new PhoneStateReceiver(this);
		registerReceiver(mPhoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	public void onDestroy() {
		if (mPhoneStateReceiver != null) {
			unregisterReceiver(mPhoneStateReceiver);
			mPhoneStateReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null: the service cannot be bound, only started.
		return null;
	}
}
