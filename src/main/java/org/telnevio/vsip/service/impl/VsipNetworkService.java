/*
 * Process-wide singleton that, between start and stop, listens for connectivity broadcasts and
 * runs checkNetwork on each; that method compares the active network's connected flag with the
 * last one reported and calls VsipSipService.MyCallback only on a change. start resets the last
 * state and queues a first check on the main thread, so the initial state is always reported.
 * getPreferNetworkIp is separate and reads the interfaces directly.
 */
package org.telnevio.vsip.service.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.telnevio.vsip.VsipApplication;
import org.telnevio.vsip.events.VsipNetworkEventArgs;
import org.telnevio.vsip.events.VsipNetworkEventTypes;
import org.telnevio.vsip.util.Log;

/**
 * Watches the device's connectivity and reports each change as callbackNetwork(CONNECTED or
 * DISCONNECTED); the state at start is reported too.
 */
public class VsipNetworkService extends VsipBaseService {
	private static final String TAG = VsipNetworkService.class.getCanonicalName();
	private static VsipNetworkService sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private boolean mStarted;
	/**
	 * Null means nothing reported yet, so the next check always reports.
	 */
	private Boolean mConnected;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetwork();
		}
	};

	private VsipNetworkService() {
	}

	public static synchronized VsipNetworkService getInstance() {
		if (sInstance == null) {
			sInstance = new VsipNetworkService();
		}
		return sInstance;
	}

	@Override
	public boolean start() {
		// A repeated start is a no-op returning true.
		if (mStarted) {
			return true;
		}
		mContext = VsipApplication.getContext();
		if (mContext == null) {
			Log.e(TAG, "start: no context");
			return false;
		}
		mConnected = null;
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mStarted = true;
		// Posted rather than run inline, so the first report comes after start returns, on the
		// main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				checkNetwork();
			}
		});
		return true;
	}

	@Override
	public boolean stop() {
		if (!mStarted) {
			return false;
		}
		// Cleared first, so a check still queued from start returns at once.
		mStarted = false;
		mContext.unregisterReceiver(mReceiver);
		return true;
	}

	private void checkNetwork() {
		if (!mStarted) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		// Same as last time: nothing is sent.
		if (mConnected != null && mConnected == connected) {
			return;
		}
		// Recorded even with no callback set, so that state is not reported later unless it
		// changes again.
		mConnected = connected;
		Log.d(TAG, "network " + (connected ? "connected" : "disconnected"));
		if (VsipSipService.MyCallback != null) {
			VsipSipService.MyCallback.callbackNetwork(new VsipNetworkEventArgs(
					connected ? VsipNetworkEventTypes.CONNECTED : VsipNetworkEventTypes.DISCONNECTED));
		}
	}

	/**
	 * @return the first IPv4 address of an interface that is up and not loopback, else the
	 *         loopback address.
	 */
	public String getPreferNetworkIp() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!nif.isUp() || nif.isLoopback()) {
					continue;
				}
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (addr instanceof Inet4Address) {
						// The first IPv4 address of the first up, non-loopback interface in
						// enumeration order; IPv6-only interfaces are skipped.
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getPreferNetworkIp: " + e);
		}
		return "127.0.0.1";
	}
}
