/*
 * The two states VsipNetworkService reports; it sends one only on a change.
 */
package org.telnevio.vsip.events;

/** Network connectivity events. */
public enum VsipNetworkEventTypes {
	CONNECTED, DISCONNECTED
}
