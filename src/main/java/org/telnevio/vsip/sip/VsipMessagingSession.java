/*
 * Messaging sessions kept in one static observable map keyed by call id.
 */
package org.telnevio.vsip.sip;

import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.util.VsipObservableHashMap;

/*
 * Messaging session.
 */
public class VsipMessagingSession {

	private static final VsipObservableHashMap sSessions = new VsipObservableHashMap(true);

	public void sendMMSMsg(String to, Account from, String mms) {
		
	}

	
	public void sendTextMsg(String to, Account from, String txt) {
		
	}
	public static VsipMessagingSession getSession(long call_id) {
		return null;
	}
	
	public static void createOutgoingSession(VsipSipStack sipStack) {
		
	}
	/**
	 * Builds a fresh session for the callback's call_id and stores it in the shared map while
	 * synchronized on that map, so concurrent callbacks add entries one at a time, then returns
	 * it.
	 */
	public static VsipMessagingSession handleCbOutgoingSession(long call_id) {
		VsipMessagingSession session;
		synchronized (sSessions) {
			session = new VsipMessagingSession();
			sSessions.put(call_id, session);
		}
		return session;
	}

	public static void releaseSession(VsipMessagingSession session) {
		
	}

}
