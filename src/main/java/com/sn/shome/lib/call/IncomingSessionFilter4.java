/*
 * Session filter restricted to incoming sessions through isIncoming(), so a lookup with it skips
 * every outgoing call session.
 */
package com.sn.shome.lib.call;

import org.telnevio.vsip.sip.VsipAVSession;

class IncomingSessionFilter4 implements VsipAVSession.Filter {
	final VsipManager owner;

	IncomingSessionFilter4(VsipManager owner) {
		this.owner = owner;
	}

	@Override
	public boolean isMatch(VsipAVSession session) {
		return session.isIncoming();
	}
}
