/*
 * Immutable one-flag event, set once in the constructor and read through isHangUp.
 */
package org.telnevio.vsip.events;

/**
 * An FXO (analogue line) event: whether the FXO call is to be ended.
 */
public class VsipFxoEventArgs {
	private final boolean mHangUp;

	public VsipFxoEventArgs(boolean hangUp) {
		mHangUp = hangUp;
	}

	public boolean isHangUp() {
		return mHangUp;
	}
}
