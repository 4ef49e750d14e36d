package org.telnevio.vsip;

import android.app.Application;
import android.content.Context;

/**
 * Application base of any app that embeds the vsip engine: the engine and its services read the
 * application context through the statics here.
 */
public class VsipApplication extends Application {
	private static VsipApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static VsipApplication getInstance() {
		return sInstance;
	}

	/**
	 * @return the application context, or null before onCreate.
	 */
	public static Context getContext() {
		return sInstance == null ? null : sInstance.getApplicationContext();
	}
}
