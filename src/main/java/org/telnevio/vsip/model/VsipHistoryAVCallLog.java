/*
 * Call-log entry that also records whether the call was video.
 */
package org.telnevio.vsip.model;

/**
 * A call-log entry of an audio or video call.
 */
public class VsipHistoryAVCallLog extends VsipHistoryLog {
	private final boolean mVideo;

	public VsipHistoryAVCallLog() {
		// Audio, no display name, so getDisplayName falls back to the remote party.
		this(false, null);
	}

	public VsipHistoryAVCallLog(boolean video, String displayName) {
		mVideo = video;
		mDisplayName = displayName;
	}

	public boolean isVideo() {
		return mVideo;
	}
}
