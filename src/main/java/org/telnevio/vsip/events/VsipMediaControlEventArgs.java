/*
 * Immutable event pairing a media-control type with a session id and the SurfaceView involved; the
 * view is held by reference, not copied.
 */
package org.telnevio.vsip.events;

import android.view.SurfaceView;

/**
 * A media view of a call was added or removed, or its media source failed.
 */
public class VsipMediaControlEventArgs {
	private final VsipMediaControlEventTypes mType;
	private final int mSessionId;
	private final SurfaceView mSurfaceView;

	public VsipMediaControlEventArgs(VsipMediaControlEventTypes type, int sessionId, SurfaceView surfaceView) {
		mType = type;
		mSessionId = sessionId;
		mSurfaceView = surfaceView;
	}

	public VsipMediaControlEventTypes getEventType() {
		return mType;
	}

	public int getSessionId() {
		return mSessionId;
	}

	public SurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	@Override
	public String toString() {
		// The view is left out, so logging does not print it.
		return "VsipMediaControlEventArgs[" + mType + ", session=" + mSessionId + "]";
	}
}
