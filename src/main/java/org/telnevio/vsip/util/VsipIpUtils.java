/*
 * A port after the first colon is checked before the address part, and every number goes through
 * isNumberInRange.
 */
package org.telnevio.vsip.util;

/**
 * IP address checks for dialled strings.
 */
public final class VsipIpUtils {
	private VsipIpUtils() {
	}

	/**
	 * @return true for a dotted IPv4 address, optionally followed by ":port", e.g. "192.168.1.20"
	 *         or "192.168.1.20:5060".
	 */
	public static boolean isValidIpAddress(String address) {
		if (address == null) {
			return false;
		}
		String ip = address;
		int colon = address.indexOf(':');
		if (colon >= 0) {
			String port = address.substring(colon + 1);
			if (!isNumberInRange(port, 1, 65535)) {
				return false;
			}
			ip = address.substring(0, colon);
		}
		// The limit -1 keeps trailing empty parts, so "1.2.3.4." gives five parts and is rejected;
		// without it the trailing dot would be dropped and the address accepted.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!isNumberInRange(part, 0, 255)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNumberInRange(String s, int min, int max) {
		// Capping at five digits keeps Integer.parseInt far from overflow, so "99999999999" is
		// refused here rather than throwing.
		if (s.length() == 0 || s.length() > 5) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		int n = Integer.parseInt(s);
		return n >= min && n <= max;
	}
}
