/*
 * addPrefix is the only operation; it relies on NumUtil to classify the number and find its area
 * code, then applies the prefixes in a fixed order: area-code handling first, outside-line prefix
 * last, so the outside-line prefix always ends up in front of a long-distance prefix.
 */
package org.telnevio.vsip.util;

import android.content.Context;

/**
 * Adds dialling prefixes to telephone numbers: the long-distance prefix before a fixed-line
 * number of another area, the outside-line prefix before any telephone number. Numbers of the
 * own area lose their area code. Other destinations (extensions, names, URIs) are left alone, as
 * is everything when the prefixes are empty.
 */
public class LocationManager {
	private final Context mContext;

	public LocationManager(Context context) {
		mContext = context;
	}

	public String addPrefix(String number, String locationCode, String phoneNumPrefix, String longDistancePrefix) {
		// Anything holding a non-digit, such as "+8610..." or a SIP URI, comes back unchanged.
		if (VsipStringUtils.isNullOrEmpty(number) || !number.matches("\\d+")) {
			return number;
		}
		String result = number;
		boolean phone = NumUtil.isCellPhone(number);
		if (!phone && NumUtil.isFixedPhone(number)) {
			String zip = NumUtil.getZipFromHomephone(number);
			if (zip != null) {
				phone = true;
				// Worked case, if getZipFromHomephone gives "010" for "0105551234": with
				// locationCode "010" the result is "5551234"; with another code and
				// longDistancePrefix "17909" it becomes "179090105551234".
				if (!VsipStringUtils.isNullOrEmpty(locationCode) && zip.equals(locationCode)) {
					result = number.substring(zip.length());
				} else if (!VsipStringUtils.isNullOrEmpty(longDistancePrefix) && !result.startsWith(longDistancePrefix)) {
					result = longDistancePrefix + result;
				}
			}
		}
		// phone is true for cell numbers and for fixed numbers whose area code was found, e.g.
		// phoneNumPrefix "9" turns "5551234" into "95551234".
		if (phone && !VsipStringUtils.isNullOrEmpty(phoneNumPrefix)) {
			result = phoneNumPrefix + result;
		}
		return result;
	}
}
