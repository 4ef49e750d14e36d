/*
 * Immutable transfer event: the session being transferred, the transfer kind and its progress
 * state.
 */
package org.telnevio.vsip.events;

import org.telnevio.vsip.sip.VsipAVSession;

/**
 * Progress of a call transfer.
 */
public class VsipTransferEventArgs {
	/**
	 * Held by reference; toString prints the session's own toString.
	 */
	private final VsipAVSession mSession;
	private final VsipTransferEventTypes mType;
	private final VsipTransferEventState mState;

	public VsipTransferEventArgs(VsipAVSession session, VsipTransferEventTypes type, VsipTransferEventState state) {
		mSession = session;
		mType = type;
		mState = state;
	}

	public VsipTransferEventTypes getEventType() {
		return mType;
	}

	public VsipTransferEventState getEventState() {
		return mState;
	}

	@Override
	public String toString() {
		return "VsipTransferEventArgs[" + mType + ", " + mState + ", session=" + mSession + "]";
	}
}
