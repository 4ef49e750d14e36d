/*
 * Kinds of incoming request the messaging event reports.
 */
package org.telnevio.vsip.events;

/** Incoming SIP MESSAGE / INFO events. */
public enum VsipMessagingEventTypes {
	MESSAGE, INFO, UNLOCK
}
