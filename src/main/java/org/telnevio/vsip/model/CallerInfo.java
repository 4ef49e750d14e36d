/*
 * Builds a CallerInfo from a SIP URI by taking its user name through VsipUriUtils.
 */
package org.telnevio.vsip.model;

import android.content.Context;

import org.telnevio.vsip.util.VsipUriUtils;

/**
 * Who is calling: the number (user part) of the caller's SIP URI.
 */
public class CallerInfo {
	public String phoneNumber;

	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		CallerInfo info = new CallerInfo();
		VsipUriUtils.ParsedSipContactInfos parsed = VsipUriUtils.parseSipContact2(sipUri);
		// No user part parsed: keep the whole URI as the number.
		info.phoneNumber = parsed.userName != null ? parsed.userName : sipUri;
		return info;
	}
}
