/*
 * Immutable holder of one account event type; toString names the type for logging.
 */
package org.telnevio.vsip.events;

/**
 * A account event.
 */
public class VsipAccountEventArgs {
	private final VsipAccountEventTypes mType;

	public VsipAccountEventArgs(VsipAccountEventTypes type) {
		mType = type;
	}

	public VsipAccountEventTypes getEventType() {
		return mType;
	}

	@Override
	public String toString() {
		return "VsipAccountEventArgs[" + mType + "]";
	}
}
