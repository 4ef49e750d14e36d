/*
 * Session filter that matches only sessions whose isIncoming() is true, so outgoing calls are left
 * out of any query using it.
 */
package com.sn.shome.lib.call;

import org.telnevio.vsip.sip.VsipAVSession;

class IncomingSessionFilter implements VsipAVSession.Filter {
	final VsipManager owner;

	IncomingSessionFilter(VsipManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean isMatch(VsipAVSession session) {
		return session.isIncoming();
	}
}
