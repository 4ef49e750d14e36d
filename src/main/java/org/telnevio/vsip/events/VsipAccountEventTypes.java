/*
 * Only one kind: the SIP account list was loaded.
 */
package org.telnevio.vsip.events;

/** Account list events. */
public enum VsipAccountEventTypes {
	LOAD_SIPACCOUNTS
}
