/*
 * Answers the engine reads before acting: may a call of this media type go ahead, which call
 * features are on, and which dialling prefixes apply.
 */
package org.telnevio.vsip;

import org.telnevio.vsip.media.VsipMediaType;

/**
 * Call policy and dialling settings the engine asks the application for.
 */
public interface VsipConfigCallback {
	boolean isCanNewCall(String dest, VsipMediaType type);

	boolean isCanNewIncoming(VsipMediaType type);

	boolean isDefaultVideoCall();

	boolean isOpenCallWait();

	boolean isOpenDisturb();

	boolean isOpenForcedVoice();

	String getLocationCode();

	String getPhoneNumPrefix();

	String getLongDistancePrefix();
}
