/*
 * isNullOrEmpty treats null and "" alike; a string of spaces counts as not empty.
 */
package org.telnevio.vsip.util;

public final class VsipStringUtils {
	private VsipStringUtils() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
