/*
 * Session filter for the event callback that matches every session unconditionally, so a query
 * with it returns all sessions.
 */
package com.sn.shome.lib.call;

import org.telnevio.vsip.sip.VsipAVSession;

class AnySessionFilter implements VsipAVSession.Filter {
	final VsipManager.VsipEventCallback owner;

	AnySessionFilter(VsipManager.VsipEventCallback owner) {
		this.owner = owner;
	}

	@Override
	public boolean isMatch(VsipAVSession session) {
		return true;
	}
}
