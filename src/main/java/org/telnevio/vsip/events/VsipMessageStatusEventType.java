/*
 * Which kind of request the reported status belongs to.
 */
package org.telnevio.vsip.events;

/** Delivery status of a sent MESSAGE / INFO. */
public enum VsipMessageStatusEventType {
	MESSAGE_SEND, INFO_SEND
}
