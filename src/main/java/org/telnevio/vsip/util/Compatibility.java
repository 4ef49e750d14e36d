/*
 * A single static check against Build.VERSION.SDK_INT, e.g. isCompatible(21) on an API 19 device
 * gives false.
 */
package org.telnevio.vsip.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class Compatibility {
	private Compatibility() {
	}

	/**
	 * @return true when the device runs API level apiLevel or later.
	 */
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
