/*
 * Immutable holder of one phone event type; toString names it for logging.
 */
package org.telnevio.vsip.events;

/**
 * A phone event.
 */
public class VsipPhoneEventArgs {
	private final VsipPhoneEventTypes mType;

	public VsipPhoneEventArgs(VsipPhoneEventTypes type) {
		mType = type;
	}

	public VsipPhoneEventTypes getEventType() {
		return mType;
	}

	@Override
	public String toString() {
		return "VsipPhoneEventArgs[" + mType + "]";
	}
}
