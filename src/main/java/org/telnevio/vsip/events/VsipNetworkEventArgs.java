/*
 * Immutable holder of one network event type, built by VsipNetworkService on each connectivity
 * change.
 */
package org.telnevio.vsip.events;

/**
 * A network event.
 */
public class VsipNetworkEventArgs {
	private final VsipNetworkEventTypes mType;

	public VsipNetworkEventArgs(VsipNetworkEventTypes type) {
		mType = type;
	}

	public VsipNetworkEventTypes getEventType() {
		return mType;
	}

	@Override
	public String toString() {
		return "VsipNetworkEventArgs[" + mType + "]";
	}
}
