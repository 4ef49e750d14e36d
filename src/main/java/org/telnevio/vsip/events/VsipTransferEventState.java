/*
 * Three stages: done, still going, failed.
 */
package org.telnevio.vsip.events;

/** Progress of a call transfer. */
public enum VsipTransferEventState {
	XFER_TRANSFER_OK, XFER_TRANSFER_ONGOING, XFER_TRANSFER_Fail
}
