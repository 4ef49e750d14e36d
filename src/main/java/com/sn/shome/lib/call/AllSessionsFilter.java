/*
 * Session filter that accepts every VsipAVSession, so using it selects all sessions whatever their
 * direction or id.
 */
package com.sn.shome.lib.call;

import org.telnevio.vsip.sip.VsipAVSession;

class AllSessionsFilter implements VsipAVSession.Filter {
	final VsipManager owner;

	AllSessionsFilter(VsipManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean isMatch(VsipAVSession session) {
		return true;
	}
}
