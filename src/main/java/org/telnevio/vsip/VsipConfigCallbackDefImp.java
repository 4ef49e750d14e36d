/*
 * Fixed answers for every query, so an instance holds no state and one can be shared; to change
 * one rule, subclass and override that method.
 */
package org.telnevio.vsip;

import org.telnevio.vsip.media.VsipMediaType;

/**
 * Default policy: calls are allowed, video by default, call waiting on, no do-not-disturb, no
 * dialling prefixes.
 */
public class VsipConfigCallbackDefImp implements VsipConfigCallback {
	@Override
	public boolean isCanNewCall(String dest, VsipMediaType type) {
		// Ignores dest and type, so no destination or media type is ever refused.
		return true;
	}

	@Override
	public boolean isCanNewIncoming(VsipMediaType type) {
		return true;
	}

	@Override
	public boolean isDefaultVideoCall() {
		return true;
	}

	@Override
	public boolean isOpenCallWait() {
		return true;
	}

	@Override
	public boolean isOpenDisturb() {
		return false;
	}

	@Override
	public boolean isOpenForcedVoice() {
		return false;
	}

	@Override
	public String getLocationCode() {
		// Empty strings, never null, for all three prefix getters.
		return "";
	}

	@Override
	public String getPhoneNumPrefix() {
		return "";
	}

	@Override
	public String getLongDistancePrefix() {
		return "";
	}
}
