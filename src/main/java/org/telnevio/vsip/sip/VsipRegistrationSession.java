/*
 * Tracks registration sessions in a static observable map keyed by account id, so a session can be
 * found by that id once register or addRegSession has stored it.
 */
package org.telnevio.vsip.sip;

import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.util.VsipObservableHashMap;

public class VsipRegistrationSession extends VsipSipSession {

	private static final VsipObservableHashMap sSessions = new VsipObservableHashMap(
			true);

	private boolean isRegisterd = false;
	private int mSessionId = -1;

	private VsipRegistrationSession mSession;

	public VsipRegistrationSession() {
		super();
	}

	public VsipRegistrationSession(VsipSipStack stack) {
		super(stack);
	}

	public static VsipRegistrationSession getSession(int sessionId) {
		synchronized (sSessions) {
			return sSessions.containsKey(sessionId) ? (VsipRegistrationSession) sSessions
					.get(sessionId) : null;
		}
	}

	public void addRegSession(int sessionId) {
		synchronized (sSessions) {
			sSessions.put(sessionId, this);
		}
	}

	@Override
	public int compareTo(Object another) {
		return compareTo((VsipSipSession) another);
	}

	/**
	 * Every pair compares equal, which replaces the id-based ordering of the base class.
	 */
	@Override
	public int compareTo(VsipSipSession another) {
		return 0;
	}

	public boolean getRegisterd() {
		return isRegisterd;
	}

	public void register(Account account) {
		// Only the first call records the account id and stores the session; later calls change
		// nothing, even for other accounts.
		if (mSessionId == -1) {
			mSessionId = account.id;

			synchronized (sSessions) {
				sSessions.put(account.id, this);
			}
		}

	}

	public void setRegisterd(boolean isRegisterd) {
		this.isRegisterd = isRegisterd;
	}

	public void unregister(Account account) {
		// Sets the id only when it is unset and leaves the map as it is.
		if (mSessionId == -1) {
			mSessionId = account.id;
		}

	}

}
