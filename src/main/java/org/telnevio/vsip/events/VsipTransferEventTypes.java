/*
 * Only one kind: an attended transfer.
 */
package org.telnevio.vsip.events;

/** Call transfer events. */
public enum VsipTransferEventTypes {
	ATTENDED_TRANSFER
}
