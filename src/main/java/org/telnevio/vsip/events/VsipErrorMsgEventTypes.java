/*
 * One kind: placing an outgoing call failed.
 */
package org.telnevio.vsip.events;

/** Error events. */
public enum VsipErrorMsgEventTypes {
	OUTCALL_ERROR
}
