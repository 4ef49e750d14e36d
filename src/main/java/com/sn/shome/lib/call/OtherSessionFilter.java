/*
 * Session filter that matches every session except the one whose id equals the invite event's
 * session id, so callers can act on all other sessions while sparing the invited one.
 */
package com.sn.shome.lib.call;

import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.sip.VsipAVSession;

class OtherSessionFilter implements VsipAVSession.Filter {
	final VsipManager.VsipEventCallback owner;
	final VsipInviteEventArgs args;

	OtherSessionFilter(VsipManager.VsipEventCallback owner, VsipInviteEventArgs args) {
		this.owner = owner;
		this.args = args;
	}

	@Override
	public boolean isMatch(VsipAVSession session) {
		return (session.getId() != args.getSessionId());
	}
}
