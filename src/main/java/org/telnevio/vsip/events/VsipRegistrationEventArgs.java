/*
 * Immutable registration result: the application's account id, the event type and the SIP code.
 */
package org.telnevio.vsip.events;

/**
 * A registration event of an account (by its client account id).
 */
public class VsipRegistrationEventArgs {
	private final int mAccountId;
	private final VsipRegistrationEventTypes mType;
	private final short mSipCode;

	public VsipRegistrationEventArgs(int clientAccId, VsipRegistrationEventTypes type, short sipCode) {
		mAccountId = clientAccId;
		mType = type;
		mSipCode = sipCode;
	}

	/**
	 * Returns the client account id, not the engine's Account.id.
	 */
	public int getAccountID() {
		return mAccountId;
	}

	public VsipRegistrationEventTypes getEventType() {
		return mType;
	}

	public short getSipCode() {
		return mSipCode;
	}

	@Override
	public String toString() {
		return "VsipRegistrationEventArgs[account=" + mAccountId + ", " + mType + ", " + mSipCode + "]";
	}
}
