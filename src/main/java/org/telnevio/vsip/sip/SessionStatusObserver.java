/*
 * Subclasses implement onStatusChange; priority and addTime are package-private, so only code in
 * org.telnevio.vsip.sip can set the ordering key.
 */
package org.telnevio.vsip.sip;

import org.telnevio.vsip.events.VsipInviteEventArgs;

/**
 * Observer of call status changes, registered with SessionStatusMgr. A lower priority is notified
 * earlier; equal priorities in the order they were added.
 */
public abstract class SessionStatusObserver {
	int priority;
	long addTime;

	public abstract void onStatusChange(VsipInviteEventArgs e);
}
