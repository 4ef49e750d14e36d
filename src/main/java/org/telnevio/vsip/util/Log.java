/*
 * Each method forwards to android.util.Log only when the threshold sLogLevel is at or below that
 * method's level, so raising the threshold silences the lower levels. For example, after
 * setLogLevel(android.util.Log.WARN), d and i drop their messages while w and e still pass. The
 * threshold is a static field shared by all callers and starts at DEBUG.
 */
package org.telnevio.vsip.util;

/**
 * The engine's log: android.util.Log with a level below which messages are dropped.
 */
public final class Log {
	private static int sLogLevel = android.util.Log.DEBUG;

	private Log() {
	}

	public static int getLogLevel() {
		return sLogLevel;
	}

	public static void setLogLevel(int level) {
		sLogLevel = level;
	}

	public static void d(String tag, String msg) {
		if (sLogLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sLogLevel <= android.util.Log.INFO) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sLogLevel <= android.util.Log.WARN) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (sLogLevel <= android.util.Log.ERROR) {
			android.util.Log.e(tag, msg);
		}
	}
}
