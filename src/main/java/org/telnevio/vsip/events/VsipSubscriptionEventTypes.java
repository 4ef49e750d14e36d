/*
 * A NOTIFY arrived, or unsubscribing succeeded.
 */
package org.telnevio.vsip.events;

/** Subscription events. */
public enum VsipSubscriptionEventTypes {
	INCOMING_NOTIFY, UNSUBSCRIPTION_OK
}
