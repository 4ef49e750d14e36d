/*
 * One listener interface through which the vsip engine reports accounts, registration, calls,
 * transfers, messaging, media, network and device events to the app, with one method per event
 * kind, most of them taking an event-args object. The three methods that return a boolean
 * (callbackInBlacklist, callbackInLogin and callbackIsPreviewRemote) hand an answer back to the
 * code that calls them; the others return nothing. The interface declares no default methods, so
 * an implementation has to supply every one.
 */
package org.telnevio.vsip;

import android.os.Bundle;

import org.telnevio.vsip.events.VsipAccountEventArgs;
import org.telnevio.vsip.events.VsipErrorMsgEventArgs;
import org.telnevio.vsip.events.VsipFxoEventArgs;
import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.events.VsipMediaControlEventArgs;
import org.telnevio.vsip.events.VsipMessageStatusEventArgs;
import org.telnevio.vsip.events.VsipMessagingEventArgs;
import org.telnevio.vsip.events.VsipMsrpEventArgs;
import org.telnevio.vsip.events.VsipNetworkEventArgs;
import org.telnevio.vsip.events.VsipPhoneEventArgs;
import org.telnevio.vsip.events.VsipRegistrationEventArgs;
import org.telnevio.vsip.events.VsipSubscriptionEventArgs;
import org.telnevio.vsip.events.VsipTransferEventArgs;
import org.telnevio.vsip.media.VideoShowArgs;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.model.VsipHistoryLog;
import org.telnevio.vsip.sip.VsipAVSession;

/**
 * Events of the vsip engine, delivered to the application (set with VsipSipService.addCallback).
 */
public interface VsipCallback {
	void callbackAccount(VsipAccountEventArgs args);

	void callbackCallWaiting(VsipInviteEventArgs args);

	void callbackErrorMsg(VsipErrorMsgEventArgs args);

	void callbackEventMessage(VsipMessagingEventArgs args);

	void callbackFinishCall();

	void callbackFxoEvent(VsipFxoEventArgs args);

	/**
	 * The number being checked is passed as a plain string; the boolean result is the app's
	 * answer.
	 */
	boolean callbackInBlacklist(String number);

	/**
	 * Takes the account id and a code; the boolean result is the app's answer.
	 */
	boolean callbackInLogin(int accountId, int code);

	void callbackInsertCallLog(VsipHistoryLog log);

	void callbackInvite(VsipInviteEventArgs args);

	boolean callbackIsPreviewRemote(VsipAVSession session);

	void callbackMediaControl(VsipMediaControlEventArgs args);

	void callbackMessageStatus(VsipMessageStatusEventArgs args);

	void callbackMessaging(VsipMessagingEventArgs args);

	void callbackMsrp(VsipMsrpEventArgs args);

	void callbackNetwork(VsipNetworkEventArgs args);

	void callbackPhoneDevice(VsipPhoneEventArgs args);

	/**
	 * Reports one ping run against ip and port: packets sent and received, lost as a float, maxRtt
	 * and a status code.
	 */
	void callbackPingResult(String ip, int port, int sent, int received, float lost, int maxRtt, int status);

	void callbackReg(VsipRegistrationEventArgs args);

	void callbackRegSubjectInfo(Account account, int dnd, int ms, int rc, int nm);

	void callbackShowVideoArgs(VideoShowArgs args);

	void callbackStopRecord(int code);

	void callbackSubscription(VsipSubscriptionEventArgs args);

	void callbackTransfer(VsipTransferEventArgs args);

	void callbackVideoChangeSize(Bundle bundle);

	/**
	 * Carries only the session id, unlike callbackFinishCall, which carries nothing.
	 */
	void callbackXferFinishCall(int sessionId);
}
