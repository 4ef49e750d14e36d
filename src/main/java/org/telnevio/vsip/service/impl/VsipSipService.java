/*
 * Turns callbacks from the native vsua SIP library into app state, sounds, media engine actions
 * and events for the app. A lazily built singleton owns one MyJniCallback, whose handlers look up
 * or create the per-call VsipAVSession or the per-account VsipRegistrationSession, update them,
 * and pass events to SessionStatusMgr and then to the single VsipCallback in MyCallback. Static
 * fields are shared between the callback, the timeout handler and outside callers: config and
 * sound services, IPCall_Id, the sRegServer allow-list and the FXO and local-phone flags.
 * CallTimeOutHandler hangs up an outgoing call 60 s after early media unless CONNECTING, CONNECTED
 * or TERMINATED clears its message first. start() must run before any media stream is created,
 * because on_stream_create and on_stream_destroy use the engine it builds.
 */
package org.telnevio.vsip.service.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import org.media.engine.av;
import org.telnevio.vsip.VsipApplication;
import org.telnevio.vsip.VsipCallback;
import org.telnevio.vsip.VsipEngine;
import org.telnevio.vsip.VsipNativeService;
import org.telnevio.vsip.VsipStackState;
import org.telnevio.vsip.VsipStatusCode;
import org.telnevio.vsip.events.VsipErrorMsgEventArgs;
import org.telnevio.vsip.events.VsipErrorMsgEventTypes;
import org.telnevio.vsip.events.VsipFxoEventArgs;
import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.events.VsipInviteEventTypes;
import org.telnevio.vsip.events.VsipMessageStatusEventArgs;
import org.telnevio.vsip.events.VsipMessageStatusEventType;
import org.telnevio.vsip.events.VsipMessagingEventArgs;
import org.telnevio.vsip.events.VsipMessagingEventTypes;
import org.telnevio.vsip.events.VsipPhoneEventArgs;
import org.telnevio.vsip.events.VsipPhoneEventTypes;
import org.telnevio.vsip.events.VsipRegistrationEventArgs;
import org.telnevio.vsip.events.VsipRegistrationEventTypes;
import org.telnevio.vsip.events.VsipSecureType;
import org.telnevio.vsip.events.VsipSubscriptionEventArgs;
import org.telnevio.vsip.events.VsipSubscriptionEventTypes;
import org.telnevio.vsip.events.VsipTransferEventArgs;
import org.telnevio.vsip.events.VsipTransferEventState;
import org.telnevio.vsip.events.VsipTransferEventTypes;
import org.telnevio.vsip.media.VoiceVideoEngine;
import org.telnevio.vsip.media.VsipMediaType;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.model.CallerInfo;
import org.telnevio.vsip.service.IVsipSipService;
import org.telnevio.vsip.sip.SessionStatusMgr;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.sip.VsipInviteState;
import org.telnevio.vsip.sip.VsipMediaStatus;
import org.telnevio.vsip.sip.VsipRegistrationSession;
import org.telnevio.vsip.sip.VsipSipSession;
import org.telnevio.vsip.sip.VsipSipStack;
import org.telnevio.vsip.util.Compatibility;
import org.telnevio.vsip.util.Log;
import org.telnevio.vsip.util.VsipIpUtils;
import org.telnevio.vsip.util.VsipStringUtils;
import org.telnevio.vsip.util.VsipUriUtils;
import org.vsip.vsua.incoming_param;
import org.vsip.vsua.stream_param;
import org.vsip.vsua.vapi;

/**
 * One instance, reached through getInstance(); callback code that has no service reference uses
 * the static fields below.
 */
@SuppressLint("NewApi")
public class VsipSipService extends VsipBaseService implements IVsipSipService {
	static final String TAG = VsipSipService.class.getCanonicalName();
	/**
	 * Set once by the constructor and used as the sender of every call-state broadcast.
	 */
	private static Context context;
	/**
	 * These three are static so the static nested MyJniCallback can use them directly; the
	 * singleton constructor assigns them.
	 */
	private static VsipSoundService mSoundService;
	private static VsipConfigurationService mConfigService;
	private static VsipTempConfigService mTempConfigService;
	/**
	 * Null until start() builds it; the stream callbacks call it without a null check.
	 */
	public static VoiceVideoEngine mVoiceVideoEngine;
	/**
	 * Stays -1 until set_ipcall_id() stores the stack's local account id. Incoming calls on this
	 * account are declined with 603 when IP calling is off, and sendEventMessage uses it for
	 * messages addressed straight to an IP.
	 */
	public static int IPCall_Id = -1;

	/**
	 * Maps an account id to the peer it accepts calls from when ACL is on: either "raddr:rport" of
	 * the registrar, stored on a successful registration, or an "a.b.c.x" subnet pattern for the
	 * IP-call account. Every access synchronizes on the map itself.
	 */
	private static final HashMap sRegServer = new HashMap();
	/**
	 * While false, every new incoming call is answered with 486 before any other setup.
	 */
	public static Boolean LocalPhone_CallState = true;
	public static String Phone_CallState = "IDLE";
	/**
	 * While true, incoming SIP calls get 486, and handset or hands-free events go to
	 * callbackFxoEvent instead of SIP sessions.
	 */
	public static boolean FxoInProcess = false;
	/**
	 * Read only while FxoInProcess is true; it makes hook events send callbackFxoEvent(false).
	 */
	public static boolean FxoIsComing = false;
	/**
	 * Created once in the constructor; it holds a reference back to this service so it can reach
	 * the broadcasts and the timeout handler.
	 */
	public MyJniCallback MyJniCallback;
	/**
	 * The standard Android phone-state broadcast action; receivers match on it.
	 */
	public static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
	/**
	 * Set to true on every broadcast this class sends, together with LOCAL_CALLSTATE.
	 */
	public static final String VSIP_SEND = "vsip_send";
	public static final String LOCAL_CALLSTATE = "local_callstate";
	public static final String ACTION_PHONE_STATE_SET = "com.android.phonestate_set";
	public static final String ACTION_PHONE_NEW_CALL = "com.android.new_call";
	public static final String ACTION_PHONE_NUMBER = "android.intent.extra.PHONE_NUMBER";
	/**
	 * Toggled by start() and stop(); stop() returns false when this is not set.
	 */
	private boolean mStarted;
	private static VsipNetworkService mNetworkService;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the singleton, so the
	 * first getInstance() call must happen on a thread that has a Looper.
	 */
	private CallTimeOutHandler mCallTimeOutHandler;
	/**
	 * Only one listener at a time: addCallback replaces it. Every callback site checks it for null
	 * before use.
	 */
	public static VsipCallback MyCallback;
	/**
	 * Last "a.b.c.x" pattern computed by set_acl_foripcall.
	 */
	private static String subnet_ip = "";
	/**
	 * Replaces any earlier listener instead of adding one.
	 */
	public void addCallback(VsipCallback cb) {
		MyCallback = cb;
	}
	/**
	 * Receives every native event. It works only through static state, VsipAVSession lookups by
	 * call id, and mSipService for the broadcasts and the timeout handler.
	 */
	public static class MyJniCallback extends org.vsip.vsua.Callback {
		private final VsipSipService mSipService;

		/**
		 * Private so that only the outer service builds it, with itself as owner.
		 */
		private MyJniCallback(VsipSipService service){
			mSipService = service;
		}

		/**
		 * Only logs focus changes. It is the same instance for requestAudioFocus at EARLY_MEDIA
		 * and abandonAudioFocus at TERMINATED, so the abandon matches the request.
		 */
		private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
					case AudioManager.AUDIOFOCUS_GAIN:
						Log.d(TAG, "requestAudioFocus  voice_call  GAIN");
						break;
					case AudioManager.AUDIOFOCUS_LOSS:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						Log.d(TAG, "requestAudioFocus  voice_call  LOSS");
						break;
				}
			}
		};

		/**
		 * Main call state machine. It makes sure a session exists, records the new state, runs the
		 * per-state side effects (tones, timeouts, broadcasts, audio focus, release), then sends
		 * an invite event with the raw status and reason. Some paths return early without sending
		 * any event: a rejected extra call, a repeated CONNECTING, or a second TERMINATED.
		 */
		@Override
		public void on_call_state2(int call_id, int acc_id, int state,
				int status, String last_reason) {
			Log.d(TAG, String.format(
					"on_call_state2() call_id=%d,acc_id=%d,state=%d,status=%d",
					call_id, acc_id, state, status)
					+ ";curThread = " + Thread.currentThread());
			AudioManager mAudioManager = (AudioManager) VsipApplication
					.getContext().getSystemService(Context.AUDIO_SERVICE);

			// Calls the stack reports as INPROGRESS or WAIT before any session exists get one
			// here, with the remote URI read from the stack; any other state with no session falls
			// through to the null branch at the end.
			VsipAVSession avSession = VsipAVSession.getSession(call_id);
			VsipInviteState vsipState = VsipInviteState.swigToEnum(state);
			if (avSession == null) {
				switch (vsipState) {
				case INPROGRESS:
				case WAIT:
					VsipAVSession.addSession(call_id);
					String from = vapi.vsip_call_get_remote_info(call_id);
					avSession = VsipAVSession.getSession(call_id);
					if (avSession != null)
						avSession.setRemotePartyUri(from);
					Log.d(TAG, String.format(
							"on_call_state2: vsip send inprogess, we do add a session ,the session is %d",
							call_id));
					break;
				default:
					break;
				}

			}

			if (avSession != null) {
				// The previous state is kept before being overwritten so the CONNECTING branch can
				// spot a repeated event.
				VsipInviteState bakState = avSession.getState();

				// The state is stored before the multi-call check, so a call rejected there still
				// records INPROGRESS.
				avSession.setState(vsipState);
				// isValidMultiCalls has already hung up a rejected call; returning here skips the
				// broadcasts and sends no event for it.
				if (state == VsipInviteState.INPROGRESS.swigValue()
						&& !isValidMultiCalls(avSession)) {
					return;
				}

				switch (vsipState) {
				// NONE releases the session with mode 0 and stops its ringtone if one is flagged.
				case NONE:
					if (avSession.ringtone)
						mSoundService.stopRingTone(avSession);
					VsipAVSession.setStateAndRelease(avSession, 0);

					break;

				// The new-call broadcast goes out before OFFHOOK, so receivers learn the number
				// first.
				case INPROGRESS: {
					String from = avSession.getRemotePartyUri();

					mSipService.broadCastAndroidCallState_NewCall(from);

					mSipService.broadCastAndroidCallState("OFFHOOK", from,
							false);

				}
					break;
				// Audio focus is requested for the voice-call stream once media starts flowing
				// early.
				case EARLY_MEDIA: {
					mAudioManager.requestAudioFocus(mAudioFocusListener,
							AudioManager.STREAM_VOICE_CALL,
							AudioManager.AUDIOFOCUS_GAIN);
					// Tone 3 plays only for an outgoing call still in the CREATED session state
					// with no ringback flag set; any running tone is stopped first so two tones
					// never overlap.
					if (avSession.getSessionState() == VsipAVSession.SessionState.CREATED
							&& !avSession.isIncoming()
							&& !avSession.ringbacktone) {
						mSoundService.stopTone(avSession);
						mSoundService.playTone(3, avSession);
					}

					// startTimeOutMsg ignores a call id that already has a pending message, so
					// repeated EARLY_MEDIA events do not push the 60 s deadline back.
					if (!avSession.isIncoming()) {
						mSipService.mCallTimeOutHandler
								.startTimeOutMsg(call_id);
					}

				}
					break;

				case CONNECTING: {
					// The timeout is removed before the repeat check, so even a duplicate
					// CONNECTING cancels it.
					mSipService.mCallTimeOutHandler.removeTimeOutMsg(call_id);
					if (bakState == vsipState)
						return;

					avSession
							.setConnectionState(VsipSipSession.ConnectionState.CONNECTING);

				}
					break;

				// Wall-clock time and elapsed realtime are both stored when the call connects.
				// Outgoing calls already broadcast OFFHOOK at INPROGRESS, so only incoming calls
				// send it here.
				case CONNECTED: {
					mSipService.mCallTimeOutHandler.removeTimeOutMsg(call_id);
					avSession.setCurrentTime(System.currentTimeMillis());
					avSession.setElapsedRealtime(SystemClock.elapsedRealtime());
					avSession
							.setConnectionState(VsipSipSession.ConnectionState.CONNECTED);
					if (avSession.isIncoming()) {
						String from = avSession.getRemotePartyUri();

						mSipService.broadCastAndroidCallState("OFFHOOK", from,
								false);

					}

				}
					break;

				// Timeout and audio focus are always cleared first. A session already in
				// WAIT_DESTORY returns before the second IDLE broadcast and event.
				case TERMINATED: {
					mSipService.mCallTimeOutHandler.removeTimeOutMsg(call_id);
					mAudioManager.abandonAudioFocus(mAudioFocusListener);

					if (avSession.getSessionState() == VsipAVSession.SessionState.WAIT_DESTORY) {
						Log.d(TAG,
								"on_call_state2: TERMINATED TWICE ??");
						return;
					}

					if (avSession.ringtone)
						mSoundService.stopRingTone(avSession);

					mSoundService.stopTone(avSession);

					Log.i(TAG, "on_call_state2: remove callid : " + call_id);
					// The session is released before its remote URI is read; the local reference
					// is still used for the broadcast and the connection state.
					VsipAVSession.setStateAndRelease(avSession, 0);

					String from = avSession.getRemotePartyUri();

					mSipService.broadCastAndroidCallState("IDLE", from,
							false);

					avSession
							.setConnectionState(VsipSipSession.ConnectionState.TERMINATED);

					// Only outgoing calls that end above 200 and not with 410 are reported. For
					// example, 486 gives one OUTCALL_ERROR, 410 gives nothing, and 408 also
					// re-registers acc_id and sends MAKECALL_408 for that account's client id
					// before the OUTCALL_ERROR.
					if (status > 200 && status != 410
							&& !avSession.isIncoming()) {
						Log.d(TAG, "on_call_state2: OUTCALL_ERROR! " + status);
						if (status == 408) {
							vapi.vsip_acc_set_registration(acc_id);
							Log.d(TAG,
									"on_call_state2: OUTCALL TIMEOUT: Re-Register");
							Account cAccount = VsipAccountService
									.getAccountByID(acc_id);
							if (cAccount != null && MyCallback != null) {
								MyCallback
										.callbackReg(new VsipRegistrationEventArgs(
												cAccount.client_accid,
												VsipRegistrationEventTypes.MAKECALL_408,
												(short) status));
							}

						}
						if (MyCallback != null)
							MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(
									VsipErrorMsgEventTypes.OUTCALL_ERROR,
									status, call_id, last_reason));
					}

				}
					break;
				default:
					break;
				}

				// The event type comes from the same raw state integer through swigToEnum, which
				// relies on VsipInviteEventTypes and VsipInviteState sharing values.
				VsipInviteEventTypes eventTypes = VsipInviteEventTypes
						.swigToEnum(state);
				VsipInviteEventArgs args = new VsipInviteEventArgs(call_id,
						eventTypes, avSession.getMediaType(), (short) status,
						last_reason);
				// SessionStatusMgr always sees the event before the app callback.
				SessionStatusMgr.getInstance().onStatusChange(args);
				if (MyCallback != null)
					MyCallback.callbackInvite(args);

				Log.d(TAG, String.format(
						"on_call_state2 end call_id=%d,acc_id=%d,state=%d,status=%d",
						call_id, acc_id, state, status));

			}
			else
			{
				Log.d(TAG, "on_call_state2: May be Terminate Twice, and  The session is null in this moment !!!");
			}
		}

		@Override
		public void on_buddy_state(int arg0, String arg1, int arg2, String arg3) {

		}

		@Override
		public void on_call_state(int arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void on_cli_state(int arg0) {
			Log.d(TAG, "on_cli_state is" + arg0);

		}

		/**
		 * The raw status is passed to callbackXferFinishCall without being read here.
		 */
		@Override
		public void on_notify_event_status(int arg0) {
			Log.e(TAG, "on_notify_event_status status=" + arg0);
			if (MyCallback != null) {
				MyCallback.callbackXferFinishCall(arg0);
			}

		}

		@Override
		public void on_call_redirected(int call_id, String target, int[] cmd) {
			Log.d(TAG, "on_call_redirected call_id=" + call_id);
		}

		@Override
		public void on_call_replace_request(int call_id, int[] st_code,
				int[] st_text_len) {
			Log.d(TAG, "on_call_replace_request");
		}

		@Override
		public void on_call_replaced(int old_call_id, int new_call_id) {
			Log.d(TAG, "on_call_replaced old_call_id=" + old_call_id
					+ ";new_call_id=" + new_call_id);

			// The session is moved to the new id first, so the lookup just below finds it and gets
			// the refreshed remote URI.
			VsipAVSession.replaceSession(old_call_id, new_call_id);

			String from = vapi.vsip_call_get_remote_info(new_call_id);
			Log.d(TAG, "on_call_replaced remote=" + from);

			VsipAVSession avSession = VsipAVSession.getSession(new_call_id);
			if (avSession != null)
				avSession.setRemotePartyUri(from);

		}

		@Override
		public void on_call_transfer_request(int call_id, String refer_to,
				int refer_to_len, int[] st_code, int[] st_text_len) {
			Log.d(TAG, "on_call_transfer_request call_id=" + call_id
					+ ";dst" + refer_to);
		}

		@Override
		public void on_call_transfer_status(int call_id, int status_code,
				int final_) {
			Log.d(TAG, "on_call_transfer_status call_id" + call_id
					+ ";st_code=" + status_code + ";final_=" + final_);

			VsipTransferEventState eventState;

			// 200–298 counts as OK and 1–199 as ongoing. 410 is dropped without any event, and
			// everything else, including 0 and 299 and above, is a failure. For example, 180 gives
			// ONGOING, 202 gives OK and 603 gives Fail.
			if (status_code >= 200 && status_code < 299)
				eventState = VsipTransferEventState.XFER_TRANSFER_OK;
			else if (status_code < 200 && status_code > 0)
				eventState = VsipTransferEventState.XFER_TRANSFER_ONGOING;
			else {
				if (status_code == 410)
					return;
				eventState = VsipTransferEventState.XFER_TRANSFER_Fail;
			}

			if (MyCallback != null) {
				// The session may be null if the call id is unknown; it is passed to the event
				// args as it is.
				VsipAVSession avSession = VsipAVSession.getSession(call_id);
				VsipTransferEventArgs args = new VsipTransferEventArgs(avSession,
						VsipTransferEventTypes.ATTENDED_TRANSFER, eventState);
				MyCallback.callbackTransfer(args);
			}

		}

		/**
		 * Returns true when the stack's call count is at most its maximum and either only one call
		 * exists, conference mode is on, or another session is already connected. Otherwise it
		 * hangs this call up. Example: max 4, count 2, not in conference mode, nothing else
		 * connected: the call is hung up and false is returned.
		 */
		private boolean isValidMultiCalls(VsipAVSession avSession) {
			boolean isValidCalls = false;
			long currentCallcount = vapi.vsip_call_get_count();
			long MaxCallcount = vapi.vsip_call_get_max_count();
			Log.d(TAG, "the currentCallcount is " + currentCallcount
					+ " MaxCallcount is " + MaxCallcount);
			if (currentCallcount > MaxCallcount) {
				Log.e(TAG,
						"we reach the top of calls that it can have, reject it! ");
				avSession.hangUpCall();
				isValidCalls = false;
			} else if (currentCallcount > 1
					&& !mTempConfigService.isConferenceMode()) {

				if (VsipAVSession.hasConnectedExcludeSession(avSession)) {
					isValidCalls = true;
				} else {
					Log.e(TAG,
							"the calls existed are not any in 'incall' status , reject it! ");
					avSession.hangUpCall();
					isValidCalls = false;
				}
			} else {
				isValidCalls = true;
			}

			return isValidCalls;
		}

		@Override
		public void on_call_media_state(int call_id, int media_status,
				int media_mode_type) {
			Log
					.d(
							TAG,
							String
									.format(
											"on_call_media_state():callid : %d, mediastatus : %d, mediatype : %d ",
											call_id, media_status, media_mode_type));
			VsipAVSession avSession = VsipAVSession.getSession(call_id);
			VsipInviteEventTypes vsipType = null;
			if (avSession == null) {
				Log.e(TAG, "on_call_media_state: session is null..");
			} else {
				// The old media type is read before anything changes; this method never stores the
				// new type, so the comparison below is against whatever on_stream_create last set.
				long oldMediaType = avSession.getMediaType().swigValue();

				avSession.setMediaStatus(VsipMediaStatus
						.swigToEnum(media_status));

				// Hold and toggle flags are cleared on every event, so each event describes the
				// whole hold state rather than a change.
				avSession.setLocalHold(false);
				avSession.setRemoteHold(false);
				avSession.setToggleMediaState(false);
				avSession.setToggleSecureState(false);

				switch (media_status) {
				case 2:
					Log.d(TAG, "on_call_media_state: set local hold");
					avSession.setLocalHold(true);
					vsipType = VsipInviteEventTypes.LOCAL_HOLD;
					break;

				case 1:
					Log.d(TAG, "on_call_media_state: oldMediaType:"
							+ oldMediaType + ", newMediaType:" + media_mode_type);
					// Any old type other than 0 counts as video. Example: old 0 and new 1 gives
					// A2V, old 1 and new 0 gives V2A, old 1 and new 1 gives V2V.
					if (oldMediaType != media_mode_type) {
						if (oldMediaType == 0)
							vsipType = VsipInviteEventTypes.MEDIA_UPDATED_A2V;
						else
							vsipType = VsipInviteEventTypes.MEDIA_UPDATED_V2A;
					} else {
						if (oldMediaType == 0)
							vsipType = VsipInviteEventTypes.MEDIA_UPDATED_A2A;
						else
							vsipType = VsipInviteEventTypes.MEDIA_UPDATED_V2V;
					}

					break;

				// Media status 0 hangs the call up and sends no event.
				case 0:
					Log
							.e(TAG,
									"on_call_media_state: media_status is 0, return .");
					avSession.hangUpCall();
					return;

				case 3:
					Log.d(TAG, "on_call_media_state: set remote hold");
					avSession.setRemoteHold(true);
					vsipType = VsipInviteEventTypes.REMOTE_HOLD;
					break;

				default:
					Log.e(TAG, "on_call_media_state: Unknown type..");
					break;
				}

				if (vsipType != null) {
					VsipInviteEventArgs args = new VsipInviteEventArgs(call_id,
							vsipType, VsipMediaType.swigToEnum(media_mode_type));
					SessionStatusMgr.getInstance().onStatusChange(args);
					if (MyCallback != null)
						MyCallback.callbackInvite(args);
				}
			}
		}

		@Override
		public void on_call_srtp_request(int call_id, int media_status,
				int secure_type) {
			Log
					.d(
							TAG,
							String
									.format(
											"on_call_srtp_request():callid : %d, media_status : %d, secure_type : %d ",
											call_id, media_status, secure_type));

			VsipAVSession avSession = VsipAVSession.getSession(call_id);
			VsipInviteEventTypes vsipType = null;
			if (avSession == null) {
				Log.e(TAG, "on_call_srtp_request: session is null..");
			} else {
				// Same scheme as the media update: the old secure type is compared with the new
				// one, and any nonzero old value counts as secure.
				long oldSecureType = avSession.getSecureType().swigValue();

				avSession.setToggleSecureState(false);
				switch (media_status) {
				case 0:
					Log
							.e(TAG,
									"on_call_srtp_request: media_status is 0, return.");
					avSession.hangUpCall();
					return;
				case 1:
					Log.d(TAG, "on_call_srtp_request: oldSecureType:"
							+ oldSecureType + ", newSecureType:" + secure_type);
					// Example: old 0 and new 1 gives SECURE_SRTP_N2P, old 1 and new 1 gives
					// SECURE_SRTP_P2P. The session's secure type itself is only set in
					// on_stream_create.
					if (oldSecureType != secure_type) {
						if (oldSecureType == 0)
							vsipType = VsipInviteEventTypes.SECURE_SRTP_N2P;
						else
							vsipType = VsipInviteEventTypes.SECURE_SRTP_P2N;
					} else {
						if (oldSecureType == 0)
							vsipType = VsipInviteEventTypes.SECURE_SRTP_N2N;
						else
							vsipType = VsipInviteEventTypes.SECURE_SRTP_P2P;
					}
					break;

				default:
					Log.e(TAG, "on_call_srtp_request: Unknown type..");
					break;
				}

				if (vsipType != null) {
					VsipInviteEventArgs args = new VsipInviteEventArgs(call_id,
							vsipType, avSession.getMediaType());
					SessionStatusMgr.getInstance().onStatusChange(args);
					if (MyCallback != null)
						MyCallback.callbackInvite(args);
				}
			}

		}

		@Override
		public void on_dtmf_digit(int call_id, int digit) {
			// The digit only appears in the log; the event carries the call id and media type
			// only.
			Log.d(TAG, "on_dtmf_digit call_id=" + call_id + ";digit=" + digit);
			VsipAVSession avSession = VsipAVSession.getSession(call_id);
			if (avSession == null)
				return;

			if (MyCallback != null)
				MyCallback.callbackInvite(new VsipInviteEventArgs(call_id,
						VsipInviteEventTypes.NOTIRY_DTMF, avSession
								.getMediaType()));
		}

		/**
		 * Returns the first of these paths that exists, in the order listed; if none exists it
		 * returns an empty string, which on_stack_state treats as no CA file.
		 */
		private String getPreferCaFile() {
			String[] cas = { "/usb_storage/root_ca.pem", "/sdcard/root_ca.pem",
					"/system/root_ca.pem" };
			for (String ca : cas) {
				if ((new File(ca)).exists())
					return ca;
			}
			return "";
		}

		@Override
		public void on_incoming_call3(incoming_param p) {
			int acc_id = p.getAcc_id();
			int call_id = p.getCall_id();
			String remote = p.getRemote();
			String raddr = p.getRaddr();
			int rport = p.getRport();
			String dest = p.getDest();
			String resid = p.getResid();
			int answer_after = p.getAnswer_after();

			Log.d(TAG, "on_incoming_call3 call_id=" + call_id + ";acc_id="
					+ acc_id + ";remote=" + remote + ";raddr=" + raddr
					+ ";rport=" + rport + ";dest=" + dest + ";resid=" + resid
					+ ";answer=" + answer_after + ";session= "
					+ VsipAVSession.getSession(call_id) + ";curThread="
					+ Thread.currentThread());

			// The media type comes from the stack's has-video value for this call and is used for
			// the config check, the accept and the event.
			VsipMediaType mediaType = VsipMediaType.swigToEnum(vapi.vsip_call_has_video(call_id));
			VsipAVSession avSession = VsipAVSession.takeIncomingSession(call_id,
					remote, acc_id, mediaType);
			Log.d(TAG, "on_incoming_call: session=" + avSession);
			if (avSession == null) {
				Log.e(TAG, "on_incoming_call session is null");
				return;
			}

			if (!VsipEngine.sConfigCallback.isCanNewIncoming(mediaType)) {
				Log
						.d(TAG,
								"on_incoming_call can't new incoming ,reject it !!");
				avSession.hangUpCall(486); // busy here
				return;
			}

			if (acc_id == IPCall_Id && !mConfigService.isOpenIPCALL()) {
				Log.d(TAG, "on_incoming_call  reject it!");
				avSession.hangUpCall(603);
				return;
			}

			if (!LocalPhone_CallState) {
				Log.e(TAG,
						"on_incoming_call: LocalPhone_CallState is true ,Third party dial-up software in use");
				avSession.hangUpCall(486);
				return;
			}

			if (FxoInProcess) {
				Log.e(TAG, "on_incoming_call: fxo dial-up software in use");
				avSession.hangUpCall(486);
				return;
			}

			// Remote URI, state, resid and identity are only filled in after the earlier checks,
			// so calls rejected before this point keep only what takeIncomingSession set.
			avSession.setRemotePartyUri(remote);
			avSession.setState(VsipInviteState.INCOMING);
			avSession.setResid(resid);
			avSession.setIdentity(dest);
			
			if (VsipEngine.sConfigCallback.isOpenDisturb()) {
				Log
						.e(TAG,
								"on_incoming_call: open dnd mode, reject it!  ");
				avSession.hangUpCall();
				return;
			}

			long currentCallcount = vapi.vsip_call_get_count();
			long MaxCallcount = vapi.vsip_call_get_max_count();
			Log.d(TAG, "on_incoming_call: the currentCallcount is "
					+ currentCallcount + " MaxCallcount is " + MaxCallcount);

			// This check and the next one repeat isValidMultiCalls here, with an added
			// call-waiting condition.
			if (currentCallcount > MaxCallcount) {
				avSession.hangUpCall();
				return;
			}

			if (currentCallcount > 1 && !mTempConfigService.isConferenceMode()) {

				if (!VsipAVSession.hasConnectedExcludeSession(avSession)) {
					Log
							.e(TAG,
									"on_incoming_call: the calls existed are not any in 'incall' status , reject it! ");
					avSession.hangUpCall();
					return;
				}

				if (!VsipEngine.sConfigCallback.isOpenCallWait()) {
					Log.e(TAG, "on_incoming_call: callwaiting is disabled , reject it! ");
					avSession.hangUpCall();
					return;
				}

			}

			if (mConfigService.isOpenACL()) {
				Log.d(TAG, "on_incoming_call: INCOMING ACL ");
				String sServer = null;
				String sSSubNet = null;
				synchronized (sRegServer) {

					if (!sRegServer.containsKey(acc_id)) {
						Log.e(TAG, "on_incoming_call: ACL: invalid reg server !");
						avSession.hangUpCall();
						return;
					} else if (sRegServer.containsKey(acc_id)) {
						sServer = (String) sRegServer.get(acc_id);
						sSSubNet = raddr.substring(0, raddr.lastIndexOf("."))
								+ ".x";
						Log.d(TAG, "on_incoming_call: raddr is " + raddr
								+ ",rport is " + rport + ",sRegServer is "
								+ sServer + ",subip is " + sSSubNet);
						if (!sServer.equals(raddr + ":" + rport)
								&& !sServer.equals(sSSubNet)) {
							Log.e(TAG,
									"on_incoming_call: ACL: invalid reg server !");
							avSession.hangUpCall();
							return;
						}
					}

				}
			}

			CallerInfo callerInfo = null;
			// With the lookup turned off, an empty CallerInfo is used, and its phoneNumber is what
			// the blacklist check below receives.
			if (mConfigService.isNeedGetCallerInfo()) {
				callerInfo = CallerInfo
						.getCallerInfoFromSipUri(
								VsipApplication.getContext(),
								remote);
			} else {
				callerInfo = new CallerInfo();
			}

			if (MyCallback != null
					&& MyCallback.callbackInBlacklist(callerInfo.phoneNumber)) {
				Log.e(TAG, "on_incoming_call: the account is in blacklist ! ");
				// send 603 decline to caller
				avSession.hangUpCall(603);
				return;
			}
			// A single call is accepted with 183 when the callback wants a remote preview and 180
			// otherwise; any further call gets 182.
			if (currentCallcount <= 1) {
				boolean isNeedPreview = false;
				if (MyCallback != null) {
					isNeedPreview = MyCallback
							.callbackIsPreviewRemote(avSession);

				}
				Log.d(TAG, "on_incoming_call: isPreviewRemote=" + isNeedPreview);
				avSession.acceptCall(mediaType, isNeedPreview ? 183 : 180);
			} else
				avSession.acceptCall(mediaType, 182);

			avSession.setCallerInfo(callerInfo);
			avSession.setMediaType(mediaType);
			
			Log.d(TAG, "on_incoming_call: bOffHook = " + avSession.bOffHook);
			// A ringtone plays only for the first call, when the session is not already off hook
			// and the config allows it.
			if (mSoundService != null && currentCallcount <= 1) {
				if (!avSession.bOffHook) {
					if (mConfigService.isInComingPlayRingTone())
						mSoundService
								.startRingTone(callerInfo, avSession);
				}


			} else if (VsipEngine.sConfigCallback.isOpenCallWait() && currentCallcount > 1
					&& mSoundService != null) {
				Log.d(TAG, "on_incoming_call: PLAY cw tone");
				avSession.isCallWaiting = true;
				mSoundService.playTone(99, avSession);

				if (mConfigService.isNeedCallbackCallWaiting()) {
					if (MyCallback != null) {
						MyCallback.callbackCallWaiting(new VsipInviteEventArgs(
								call_id, VsipInviteEventTypes.INCOMING,
								mediaType));
					}
				}
			}

			String from = remote;
			// isRing true marks this RINGING broadcast as incoming.
			mSipService.broadCastAndroidCallState("RINGING", from, true);

			// answer_after is passed through, with status 0.
			VsipInviteEventArgs args = new VsipInviteEventArgs(call_id,
					VsipInviteEventTypes.INCOMING, mediaType, answer_after, 0);
			SessionStatusMgr.getInstance().onStatusChange(args);
			if (MyCallback != null)
				MyCallback.callbackInvite(args);
		}

		@Override
		public void on_incoming_call(int acc_id, int call_id, String remote,
				String dest, int has_video) {
		}

		@Override
		public void on_incoming_call2(int acc_id, int call_id, String remote,
				String dest, int has_video, String identity_param,
				String resid_param) {
		}

		@Override
		public void on_ping_completed(String ip, int port, int send, int recv,
				float loss, int max_rtt, int status) {
			Log
					.d(
							TAG,
							String
									.format(
											"on_ping_completed ip=%s;port=%d;send=%d;recv=%d;lost=%f;max_rtt=%d;status=%d",
											ip, port, send, recv, loss, max_rtt,
											status));
			if (MyCallback != null) {
				MyCallback.callbackPingResult(ip, port, send, recv, loss,
						max_rtt, status);
			}

		}

		/**
		 * Finds the account by id, or failing that by URI, creates the registration session if
		 * needed, then maps status and expires to an event. OK with expires 0 means unregistered;
		 * expires 0 otherwise means unregister failed; expires above 0 with OK means registered;
		 * expires -1 means registration failed. Any other pair, such as expires 3600 with a
		 * failure status, leaves eventTypes null, and that null is still sent to callbackReg.
		 */
		@Override
		public void on_reg_state(final int acc_id, final int status, int expires,
				String sipuri, String raddr, int rport, int reg_rtt) {
			Log.d(
					TAG,
					"on_reg_state acc_id=" + acc_id + ";status=" + status
							+ ";expires=" + expires + ";sip_uri=" + sipuri
							+ ";raddr=" + raddr + ";rport=" + rport
							+ ";reg_rtt=" + reg_rtt);

			Account mAccount = VsipAccountService.getAccountByID(acc_id);
			if (mAccount == null) {
				mAccount = VsipAccountService.getAccountByUri(sipuri);
			}
			Log.d(TAG, "on_reg_state account=" + mAccount);

			if (VsipRegistrationSession.getSession(acc_id) == null)
				new VsipRegistrationSession().addRegSession(acc_id);

			VsipRegistrationSession mRegSession = VsipRegistrationSession
					.getSession(acc_id);
			if (mRegSession == null)
				Log.e(TAG, "on_reg_state mRegSession is null ");
			else {
				VsipRegistrationEventTypes eventTypes = null;
				if (status == VsipStatusCode.AV_SC_OK.swigValue()
						&& expires == 0) {
					mRegSession
							.setConnectionState(VsipSipSession.ConnectionState.TERMINATED);
					eventTypes = VsipRegistrationEventTypes.UNREGISTRATION_OK;
					mRegSession.setRegisterd(false);
				} else if (expires == 0) {
					mRegSession
							.setConnectionState(VsipSipSession.ConnectionState.TERMINATING);
					eventTypes = VsipRegistrationEventTypes.UNREGISTRATION_NOK;
				} else if (expires > 0
						&& status == VsipStatusCode.AV_SC_OK.swigValue()) {
					mRegSession
							.setConnectionState(VsipSipSession.ConnectionState.CONNECTED);
					eventTypes = VsipRegistrationEventTypes.REGISTRATION_OK;
					mRegSession.setRegisterd(true);
					synchronized (sRegServer) {
						// Stored in the same "raddr:rport" form that the ACL check in
						// on_incoming_call3 compares against.
						sRegServer.put(acc_id, raddr + ":" + rport);
					}
				} else if (expires == -1) {
					mRegSession
							.setConnectionState(VsipSipSession.ConnectionState.CONNECTING);
					eventTypes = VsipRegistrationEventTypes.REGISTRATION_NOK;
				}

				if (mAccount != null) {
					// The account's registration state is updated even when no callback is set.
					mAccount.setRegState(0, status, expires);

					if (MyCallback != null) {
						Log.e(TAG,
								"on_reg_state will callbackReg; eventTypes="
										+ eventTypes);
						MyCallback
								.callbackReg(new VsipRegistrationEventArgs(
										mAccount.client_accid, eventTypes,
										(short) status));
					}
				}

				Log.d(TAG, "on_reg_state end");
			}
		}

		@Override
		public void on_reg_subject_info(int acc_id, int dnd, int ms, int rc,
				int nm) {
			Log.d(TAG, "on_reg_subject_info acc_id=" + acc_id + ";dnd=" + dnd
					+ ";ms=" + ms + ";rc=" + rc + ";nm=" + nm);
			Account mAccount = VsipAccountService.getAccountByID(acc_id);
			// Forwarded only when both the account and the callback exist.
			if (mAccount != null && MyCallback != null) {
				Log.e(TAG, "on_reg_subject_info callbackRegSubjectInfo ");
				MyCallback.callbackRegSubjectInfo(mAccount, dnd, ms, rc, nm);
			}
		}

		@Override
		public void on_loging(int level, String data, int len) {
			Log.d(TAG, "on_loging level=" + level + ";buffer=" + data
					+ ";level=" + level);
		}

		@Override
		public int on_request_i_frame(int call_id) {
			Log.d(TAG, "on_request_i_frame call_id=" + call_id);
			// A key frame is sent on the session's video channel only when isOpenSipInfo() returns
			// 1; the return value is always 0.
			if (mConfigService.isOpenSipInfo() == 1) {
				VsipAVSession avSession = VsipAVSession.getSession(call_id);
				if (avSession != null) {
					av.ave_ViE_SendIFrame(avSession.videochannel);
				}

			}
			return 0;
		}

		@Override
		public int on_request_info(int call_id, String mime_type, int mime_len,
				String body, int body_length) {
			Log.d(TAG, "on_request_info():call_id=" + call_id + ";mime_type="
					+ mime_type + ";mime_len=" + mime_len + ";body=" + body
					+ ";body_len=" + body_length);
			// The INFO body is forwarded first, and the base Callback's return value is kept.
			if (MyCallback != null)
				MyCallback.callbackMessaging(new VsipMessagingEventArgs(
						VsipMessagingEventTypes.INFO, body, mime_type, call_id));
			return super.on_request_info(call_id, mime_type, mime_len, body,
					body_length);
		}

		@Override
		public void on_info_status(int call_id, String to, int to_len,
				String mime_type, int mime_len, String body, int body_length,
				int status, String reason, int reason_len) {
			Log.d(TAG, "on_info_status():call_id=" + call_id + ";to=" + to
					+ ";to_len=" + to_len + ";mime_type=" + mime_type
					+ ";body=" + body + ";body_len=" + body_length
					+ ";status=" + status + ";reason=" + reason
					+ ";reason_len=" + reason_len);

			if (MyCallback != null)
				MyCallback
						.callbackMessageStatus(new VsipMessageStatusEventArgs(
								VsipMessageStatusEventType.INFO_SEND, call_id,
								status, reason, mime_type, body, to));
		}

		@Override
		public void on_pager(int call_id, String from, int from_len, String to,
				int to_len, String contact, int contact_len, String mime_type,
				int mime_len, String body, int body_len) {
			Log.d(TAG, "on_pager():call_id=" + call_id + ";from=" + from
					+ ";from_len=" + from_len + ";to=" + to + ";to_len=" + to_len
					+ ";contact=" + contact + ";contact_len=" + contact_len
					+ ";mime_type=" + mime_type + ";mime_len=" + mime_len
					+ ";body=" + body + ";body_len=" + body_len);

			// Every message is forwarded as MESSAGE. A text/plain body that is exactly
			// "unlock=yes" also sends UNLOCK, and every text/plain body is then sent again through
			// callbackEventMessage.
			if (MyCallback != null) {
				MyCallback.callbackMessaging(new VsipMessagingEventArgs(
						VsipMessagingEventTypes.MESSAGE, body, mime_type,
						call_id, from, to));
				if ("text/plain".equals(mime_type)) {
					if (body.equals("unlock=yes")) {
						MyCallback.callbackMessaging(new VsipMessagingEventArgs(
								VsipMessagingEventTypes.UNLOCK, body, call_id));
					}
					MyCallback
							.callbackEventMessage(new VsipMessagingEventArgs(
									body, mime_type, call_id, from, to));
				}
			}

		}

		@Override
		public void on_pager_status(int call_id, String to, int to_len,
				String mime_type, int mime_len, String body, int body_length,
				int status, String reason, int reason_len) {
			Log.d(TAG, "on_pager_status():call_id=" + call_id + ";to=" + to
					+ ";to_len=" + to_len + ";mime_type=" + mime_type
					+ ";body=" + body + ";body_len=" + body_length
					+ ";status=" + status + ";reason=" + reason
					+ ";reason_len=" + reason_len);
			if (MyCallback != null)
				MyCallback
						.callbackMessageStatus(new VsipMessageStatusEventArgs(
								VsipMessageStatusEventType.MESSAGE_SEND,
								call_id, status, reason, mime_type, body, to));
		}

		@Override
		public void on_typing(int call_id, String from, int from_len, String to,
				int to_len, String contact, int contact_len, int is_typing) {

		}

		@Override
		public int on_stack_state(int state) {
			Log.d(TAG, "on_stack_state state=" + state);
			if (state == VsipStackState.CONFIG.swigValue()) {
				String nameserver = mConfigService.getSipNameServer();
				if (!VsipStringUtils.isNullOrEmpty(nameserver)) {
					// Several name servers can be given, separated by ';', and each is set in
					// turn. The backup name server below is always set, even when the main value
					// is empty.
					if (nameserver.contains(";")) {
						String[] ns = nameserver.split(";");
						for (String n : ns) {
							vapi.vsip_tp_set_nameserver(n);
						}
					} else {
						vapi.vsip_tp_set_nameserver(nameserver);
					}
				}

				vapi.vsip_tp_set_nameserver(mConfigService.getSipBakNameServer());
				int sipLogNum = Log.getLogLevel();
				Log.setLogLevel(sipLogNum);

				// The session timer range and refresher are set only when the timer is on.
				if (mConfigService.isOpenSessionTimer())
					vapi.vsip_set_session_timer(1);
				else
					vapi.vsip_set_session_timer(0);

				if (mConfigService.isOpenSessionTimer()) {
					vapi.vsip_set_timer_se(mConfigService.getMaxSessionTimer(),
							mConfigService.getMinSessionTimer());
					vapi.vsip_set_timer_refresher(mConfigService.getSessionTimerRefresher());
				}

				if (mConfigService.isOpen100Rel())
					vapi.vsip_set_100rel(1);
				else
					vapi.vsip_set_100rel(0);

				// Global SRTP is reset to 0 here; only the secure-session branch raises it again.
				vapi.vsip_set_srtp(0);
				vapi.vsip_set_srtp_secure(0);

				int curCallSRTP = mConfigService.getCallSRTP();
				vapi.vsip_set_call_srtp(curCallSRTP);

				int rtpPort = mConfigService.getRTPPort();
				vapi.vsip_set_rtp_port(rtpPort);

				// The DSCP value is only applied when QoS is on.
				if (mConfigService.isOpenQos()) {
					vapi.vsip_tp_set_qos(1);

					int dscp = mConfigService.getDSCPValue();
					vapi.vsip_tp_set_dscp(dscp);
				} else {
					vapi.vsip_tp_set_qos(0);
				}

				String stunServer = mConfigService.getStunServer();
				vapi.vsip_tp_set_stun_srv(stunServer);

				Log.d(TAG, "" + mConfigService.getUDPPort());
				vapi.vsip_tp_set_bound_port(mConfigService.getUDPPort());

				if (mConfigService.isOpenICE()) {
					vapi.vsip_ice_enable(1); // enable ice
				} else {
					vapi.vsip_ice_enable(0); // disable ice
				}

				vapi.vsip_use_cli(1);

				if (mConfigService.isOpenTelnet()) {
					vapi.vsip_set_telnet(1, mConfigService.getTelnetPort());
				} else {
					vapi.vsip_set_telnet(0, mConfigService.getTelnetPort());
				}
				vapi.vsip_set_console(0);

				if (mConfigService.isOpenTCP()) {
					vapi.vsip_turn_use_tcp();
				} else {
					vapi.vsip_tp_disable_tcp();
				}

				if (mConfigService.isNeedSetUserAgent()) {
					VsipApplication vsipApplication = VsipApplication
							.getInstance();
					Log.d(
							TAG,
							"on_stack_state packname="
									+ vsipApplication
											.getPackageName()
									+ ";agent="
									+ mConfigService.getUserAgent());
					vapi.vsip_set_user_agent(mConfigService.getUserAgent());
				}

				// TLS transport is always enabled, and the choices below decide whether the other
				// transports stay.
				vapi.vsip_tp_use_tls(1);

				// In secure-session mode only TLS is left, with both server and client verified
				// from fixed certificate paths and SRTP set to 2, and the two crypto priorities
				// are set.
				if (mConfigService.isOpenSecureSession()) {
					vapi.vsip_use_cli(0);
					vapi.vsip_tp_disable_tcp();
					vapi.vsip_tp_disable_udp();
					vapi.vsip_tp_set_tls_verify_server(1);
					vapi.vsip_tp_set_tls_verify_client(1);
					vapi.vsip_tp_set_tls_renegotiate(1);
					vapi.vsip_tp_set_tls_ca_file("/sdcard/root_ca.pem");
					vapi.vsip_tp_set_tls_cert_file("/sdcard/client.pem");
					vapi.vsip_tp_set_tls_privkey_file("/sdcard/client.pem");
					vapi.vsip_set_srtp(2);
					vapi.vsip_set_srtp_crypto_priority(1, 0);
					vapi.vsip_set_srtp_crypto_priority(2, 0);
				} else {
					// Otherwise the configured CA file is used, or the first one getPreferCaFile
					// finds; server verification is turned on only when a CA file was found.
					String tlsCaFile = mConfigService.getTlsCaFile();
					if (VsipStringUtils.isNullOrEmpty(tlsCaFile))
						tlsCaFile = getPreferCaFile();
					if (!VsipStringUtils.isNullOrEmpty(tlsCaFile)) {
						vapi.vsip_tp_set_tls_verify_server(1);
						vapi.vsip_tp_set_tls_ca_file(tlsCaFile);
					}
				}

				vapi.vsip_set_async_media(mConfigService.isOpenMediaSync() ? 1
						: 0);
			}
			Log.d(TAG, "on_stack_state end state=" + state);
			return 0;
		}

		@Override
		public int on_stream_create(int call_id, int type, stream_param param) {
			Log.d(TAG, "on_stream_create() "
					+ String
							.format(
									"(%s:%d---%s:%d) call_id:%d,dir:%d,type:%d codec:(%s/%d) rx:%d tx:%d",
									param.getLaddr(), param.getLport(), param
											.getRaddr(), param.getRport(), call_id,
									param.getDir(), type, param.getCodec_name(),
									param.getClock_rate(), param.getRx_pt(), param
											.getRx_pt()) + ";curThread = "
					+ Thread.currentThread());

			VsipAVSession avSession = VsipAVSession.getSession(call_id);
			Log.d(TAG, "on_stream_create: session=" + avSession);
			if (avSession != null) {
				if (avSession.tonetype != 0)
					mSoundService.stopTone(avSession);

				VsipAVSession.setStateAndRelease(avSession, 1);
				avSession.setMediaType(VsipMediaType.swigToEnum(type));

				switch (type) {
				case 0: // audio
					mVoiceVideoEngine.startVoiceEngine(param, call_id);
					avSession
							.setSecureType(VsipSecureType.swigToEnum(param
									.getSecure() != 0 ? 1L : 0L));
					break;
				case 1: // video
					mVoiceVideoEngine.startAndstopVideoEngine(param, call_id, 1);
					break;

				default:
					break;
				}
			}

			Log.d(TAG, "on_stream_create: end call_id=" + call_id + "; type="
					+ type);
			return 0;
		}

		@Override
		public int on_stream_destroy(int call_id, int type) {
			// The media engine is stopped by call id even when no session exists; the session, if
			// any, is then released with mode 2.
			Log.d(TAG, "on_stream_destroy call_id=" + call_id + ";type=" + type
					+ ";curThread = " + Thread.currentThread());
			switch (type) {
			case 0: // audio
				mVoiceVideoEngine.stopVoiceEngine(call_id);
				break;

			case 1: // video
				mVoiceVideoEngine.startAndstopVideoEngine(null, call_id, 0);
				break;

			default:
				break;
			}

			VsipAVSession avSession = VsipAVSession.getSession(call_id);
			if (avSession != null)
				VsipAVSession.setStateAndRelease(avSession, 2);

			Log.d(TAG, "on_stream_destroy end call_id=" + call_id + "; type="
					+ type);
			return 0;
		}

		@Override
		public void on_xtblf_notify(int acc_id, String mime_type, String body,
				int len) {
			Log.d(TAG, "on_xtblf_notify acc_id=" + acc_id + ";mime_type="
					+ mime_type + ";body=" + body + ";body_len=" + len);

			// The NOTIFY body and length are passed through unchanged.
			if (MyCallback != null)
				MyCallback.callbackSubscription(new VsipSubscriptionEventArgs(
						VsipSubscriptionEventTypes.INCOMING_NOTIFY, acc_id,
						mime_type, body, len));
		}

		@Override
		public void on_xtblf_status(int acc_id, int status, String status_text) {
			Log.d(TAG, "on_xtblf_status acc_id=" + acc_id + ";status" + status
					+ ";status_text=" + status_text);
			// Only status 5 sends an event; status_text is used as the body and its length.
			if (status == 5 && MyCallback != null) {
				MyCallback
						.callbackSubscription(new VsipSubscriptionEventArgs(
								VsipSubscriptionEventTypes.UNSUBSCRIPTION_OK,
								acc_id, "application/text-plain", status_text,
								status_text.length()));
			}
		}

		@Override
		public void on_mwi_info(int acc_id, String mime_type, String body, int len) {

		}

	}

	/**
	 * Message.what carries the call id, so each call has at most one pending timeout and
	 * removeMessages(id) cancels only that call's.
	 */
	private static class CallTimeOutHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "CallTimeOutHandler handle an msg :" + msg);
			VsipAVSession avSession = VsipAVSession.getSession(msg.what);
			// A call whose caller already hung up is ignored. Otherwise OUTCALL_ERROR with 480 is
			// reported before the call is hung up with code 0.
			if (avSession != null && !avSession.isCallerHangup) {
				Log.e(TAG, "handle tone " + avSession.tonetype + ","
						+ avSession.ringbacktone);

				if (MyCallback != null)
					MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(
							VsipErrorMsgEventTypes.OUTCALL_ERROR, 480,
							msg.what));

				avSession.hangUpCall(0);
			}
		}

		public void removeTimeOutMsg(int msgId) {
			removeMessages(msgId);
			Log.d(TAG, "CallTimeOutHandler remove an msg, sessionId=" + msgId);
		}

		/**
		 * The guard keeps the first deadline: calling this again within 60 s does not restart the
		 * timer.
		 */
		public void startTimeOutMsg(int msgId) {
			if (!hasMessages(msgId)) {
				Message msg = this.obtainMessage(msgId);
				sendMessageDelayed(msg, 60000);
				Log.d(TAG, "CallTimeOutHandler add an msg :" + msg);
			}
		}

	}

	// singleton pattern
	public static VsipSipService getInstance() {
		// The holder class is only initialised on the first call, so the constructor and its
		// VsipEngine lookups run lazily, exactly once, under the JVM's class-init lock.
		return VsipSipServiceHolder.INSTANCE;
	}

	private static final class VsipSipServiceHolder {
		private static final VsipSipService INSTANCE = new VsipSipService();

	}

	private VsipSipService() {
		// VsipEngine must already provide every service fetched here; they are read once, and
		// later changes in VsipEngine are not seen here.
		context = VsipApplication.getContext();
		MyJniCallback = new MyJniCallback(this);
		mConfigService = VsipEngine.getInstance().getConfigurationService();
		mTempConfigService = VsipEngine.getInstance().getTempConfigService();
		mSoundService = VsipEngine.getInstance().getSoundService();
		mNetworkService = VsipEngine.getInstance().getNetworkService();
		mCallTimeOutHandler = new CallTimeOutHandler();
	}

	@Override
	public VsipSipStack getSipStack() {
		return null;
	}

	public static int ping(String ip, int port) {
		// Returns whatever the stack's p2p ping returns; the result arrives later through
		// on_ping_completed.
		Log.d(TAG, "ping ip=" + ip + ";port=" + port);
		return vapi.vsip_p2p_ping(ip, port);
	}

	/*
	 * Broadcast android call state
	 */
	private void broadCastAndroidCallState(String state, String number,
		boolean isRing) {
		// Runs only when phone-state notification is on and Compatibility.isCompatible(19) is
		// false. It sets VsipNativeService.xoaSend, then sends two broadcasts, both limited to
		// READ_PHONE_STATE holders. The first is the standard phone-state one with the raw number.
		// The second is ACTION_PHONE_STATE_SET, with the parsed user name, or the raw number when
		// parsing gives none, sent as the incoming number when ringing and as ACTION_PHONE_NUMBER
		// otherwise.
		if ((mConfigService.isNeedNotifyPhoneState())

		&& !Compatibility.isCompatible(19)) {
			VsipNativeService.xoaSend = true;
			{

				Intent intent = new Intent(ACTION_PHONE_STATE_CHANGED);
				intent.putExtra(TelephonyManager.EXTRA_STATE, state);
				if (number != null) {
					intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER,
							number);
				}
				intent.putExtra(VSIP_SEND, true);
				intent.putExtra(LOCAL_CALLSTATE, true);

				// isIncoming is only added to RINGING broadcasts.
				if (state.equals("RINGING")) {
					intent.putExtra("isIncoming", isRing ? "yes" : "no");
				}

				Log
						.d(TAG, "boradcast android call state:" + state
								+ ",number:" + number + ",isIncoming:" + isRing);
				context
						.sendBroadcast(intent, "android.permission.READ_PHONE_STATE");

				Log.d(TAG, "Second intent:broadCastAndroidCallState");
				Intent intent_set = new Intent(ACTION_PHONE_STATE_SET);
				intent_set.putExtra(TelephonyManager.EXTRA_STATE, state);

				VsipUriUtils.ParsedSipContactInfos parsed = VsipUriUtils.parseSipContact2(number);
				String parsedNumber = "";
				if (!TextUtils.isEmpty(parsed.userName)) {
					parsedNumber = parsed.userName;
				} else {
					parsedNumber = number;
				}
				Log.d(TAG, "parse number is : " + parsedNumber);
				if (number != null) {

					if (isRing)
						intent_set.putExtra(
								TelephonyManager.EXTRA_INCOMING_NUMBER,
								parsedNumber);
					else
						intent_set
						.putExtra(ACTION_PHONE_NUMBER, parsedNumber);
				}

				context.sendBroadcast(intent_set,
						"android.permission.READ_PHONE_STATE");
			}
		}
	}

	private void broadCastAndroidCallState_NewCall(String number) {

		// Guarded by a different setting, isNeedNotifyCallState, from the one on the state
		// broadcasts; the number is reduced to its user name the same way.
		if ((mConfigService.isNeedNotifyCallState())

		&& !Compatibility.isCompatible(19)) {
			Intent intent_new_call = new Intent(ACTION_PHONE_NEW_CALL);

			intent_new_call.putExtra(VSIP_SEND, true);
			intent_new_call.putExtra(LOCAL_CALLSTATE, true);
			VsipUriUtils.ParsedSipContactInfos parsed = VsipUriUtils.parseSipContact2(number);
			String parsedNumber = "";
			if (!TextUtils.isEmpty(parsed.userName)) {
				parsedNumber = parsed.userName;
			} else {
				parsedNumber = number;
			}
			Log.d(TAG, "broadCastAndroidCallState_NewCall : number is "
					+ parsedNumber);
			intent_new_call.putExtra(ACTION_PHONE_NUMBER, parsedNumber);

			context.sendBroadcast(intent_new_call,
					"android.permission.READ_PHONE_STATE");

		}
	}

	@Override
	public boolean start() {
		Log.d(TAG, "Starting...");
		// A new engine is built on every call; it must exist before the first on_stream_create.
		mVoiceVideoEngine = new VoiceVideoEngine(context);
		mVoiceVideoEngine.initVOE();
		mStarted = true;
		return true;
	}

	@Override
	public boolean stop() {
		boolean ret = false;
		Log.d(TAG, "Stopping...");
		if (!mStarted) {
			Log.w(TAG, "Not started...");
		} else {
			// Only clears the flag; the voice/video engine is left as it is.
			mStarted = false;

			ret = true;

		}
		return ret;
	}

	/**
	 * Action 0 is the handset, 1 hands-free and 2 headset. Phone mode 1 means the handset or
	 * speaker path is in use and mode 0 means it is not. For each action the current hook state,
	 * any active session or FXO, and the mode decide which screen to load and whether to answer or
	 * end calls.
	 */
	public void handlePhoneAction(int action, int status) {
		final VsipPhoneDeviceService service = VsipEngine.getInstance()
				.getPhoneDeviceService();
		Log.e(TAG, "handlePhoneAction:" + action + "===session["
				+ VsipAVSession.hasActiveSession() + "]fxo[" + FxoInProcess
				+ "]mode[" + service.getPhoneMode() + "]");

		switch (action) {
		// Handset
		case 0:
			MyCallback.callbackPhoneDevice(new VsipPhoneEventArgs(
					VsipPhoneEventTypes.CHANGE_STATE_HANDSET));
			// Going on hook: with nothing active, mode 1 loads the home app. With a call or FXO
			// active in mode 1, FXO gets callbackFxoEvent(true) and SIP calls are all ended. The
			// mode always ends at 0.
			if (!service.isOffHook()) {
				if (!VsipAVSession.hasActiveSession() && !FxoInProcess) {
					if(service.getPhoneMode()==1)
					{
						if (MyCallback != null)
							MyCallback
									.callbackPhoneDevice(new VsipPhoneEventArgs(
											VsipPhoneEventTypes.LOAD_HOME_APP));
					}
				} else {
					if (service.getPhoneMode() == 1) {
						if(FxoInProcess)
						{
							MyCallback.callbackFxoEvent(new VsipFxoEventArgs(true));
						}
						else
							VsipAVSession.endAllCalls();
					}
				}
				service.setPhoneMode(0);
			} else {
				// Going off hook: with nothing active the dialer opens. Otherwise the in-call
				// screen opens and either an incoming FXO call gets callbackFxoEvent(false) or the
				// ringing call is answered with 200, as audio only if forced voice is on. The mode
				// ends at 1.
				if (!VsipAVSession.hasActiveSession() && !FxoInProcess) {
					if (MyCallback != null)
						MyCallback
								.callbackPhoneDevice(new VsipPhoneEventArgs(
										VsipPhoneEventTypes.LOAD_DIALER_APP_NOBACK_HANDSET));

				} else {
					if (MyCallback != null)
						MyCallback.callbackPhoneDevice(new VsipPhoneEventArgs(
								VsipPhoneEventTypes.LOAD_INCALL_APP));

					if(FxoInProcess)
					{
						if (FxoIsComing) {
							MyCallback.callbackFxoEvent(new VsipFxoEventArgs(
									false));
						}
					}
					else
					{
						VsipAVSession avSession2 = VsipAVSession
								.getCallInfoThatAnswerByPhoneButton();
						if (avSession2 != null)
							avSession2
									.acceptCall(
											VsipEngine.sConfigCallback
													.isOpenForcedVoice() ? VsipMediaType.audio
													: avSession2.getMediaType(),
											200);
					}
				}

				service.setPhoneMode(1);
			}

			break;

		// Headset
		case 2:
			// Status 0 means the headset was removed; any other value means it was plugged in.
			if (status == 0) {
				MyCallback.callbackPhoneDevice(new VsipPhoneEventArgs(
						VsipPhoneEventTypes.CHANGE_STATE_HEADSETOFF));
			} else
				MyCallback.callbackPhoneDevice(new VsipPhoneEventArgs(
						VsipPhoneEventTypes.CHANGE_STATE_HEADSETON));
			break;

		// HandFree
		case 1:
			// With nothing active, mode 1 drops to 0 and opens the hands-free dialer; otherwise an
			// off-hook phone moves to mode 1 and does the same, and an on-hook phone loads the
			// dialer with back navigation.
			if (!VsipAVSession.hasActiveSession() && !FxoInProcess) {
				if (service.getPhoneMode() == 1) {
					service.setPhoneMode(0);

					if (MyCallback != null)
						MyCallback
								.callbackPhoneDevice(new VsipPhoneEventArgs(
										VsipPhoneEventTypes.LOAD_DIALER_APP_NOBACK_HANDFREE));
				} else {
					Log.e(TAG, "now hook is " + service.isOffHook());
					if (service.isOffHook()) {
						service.setPhoneMode(1);
						if (MyCallback != null)
							MyCallback
									.callbackPhoneDevice(new VsipPhoneEventArgs(
											VsipPhoneEventTypes.LOAD_DIALER_APP_NOBACK_HANDFREE));
					} else {
						if (MyCallback != null)
							MyCallback
									.callbackPhoneDevice(new VsipPhoneEventArgs(
											VsipPhoneEventTypes.LOAD_DIALER_APP_BACK));
					}
				}
			} else {
				if (MyCallback != null) {
					MyCallback.callbackPhoneDevice(new VsipPhoneEventArgs(
							VsipPhoneEventTypes.LOAD_INCALL_APP));

					MyCallback.callbackPhoneDevice(new VsipPhoneEventArgs(
							VsipPhoneEventTypes.CHANGE_STATE_HANDFREE));
				}

				// During a call, mode 1 switches to 0 and off hook switches to 1. Only an on-hook
				// phone in mode 0 acts on the call: it signals FXO, answers a ringing call, or
				// ends all calls when none is waiting for an answer.
				if (service.getPhoneMode() == 1) {
					service.setPhoneMode(0);

				} else if (service.isOffHook()) {
					service.setPhoneMode(1);

				} else {
					if(FxoInProcess)
					{
						if (FxoIsComing) 
						{
							MyCallback.callbackFxoEvent(new VsipFxoEventArgs(false));
						}
						else
						{
							MyCallback.callbackFxoEvent(new VsipFxoEventArgs(true));
						}
					}
					else
					{
						VsipAVSession avSession2 = VsipAVSession
							.getCallInfoThatAnswerByPhoneButton();
						if (avSession2 != null)
							avSession2
									.acceptCall(
											VsipEngine.sConfigCallback
													.isOpenForcedVoice() ? VsipMediaType.audio
													: avSession2.getMediaType(),
											200);
						else
							VsipAVSession.endAllCalls();
					}

				}
			}
			break;

		}
	}


	public static void set_ipcall_id() {
		// The stack writes the new local account id into this one-element array; if it writes
		// nothing, IPCall_Id becomes -1.
		int[] id = { -1 };

		vapi.vsip_acc_add_local(0, 0, id);
		IPCall_Id = id[0];
	}

	public void sendEventMessage(Account account, String to, String mine_type,
			String body) {
		String checkIp="";
		if(to.contains(":"))
		{
			checkIp=to.substring(0, to.indexOf(":"));
		}
		else
		{
			checkIp=to;
		}
		boolean bIPaddr = VsipIpUtils.isValidIpAddress(checkIp);
		// With no account and an IP target, the message goes through the IP-call account to "sip:"
		// + to. With an account and a non-IP target it goes to "sip:to@reg_server", for example
		// "sip:1002@" followed by the account's server. Every other combination sends nothing.
		if ((account==null)&&bIPaddr)
		{

				vapi.vsip_im_send(IPCall_Id, "sip:" + to, mine_type, body);


		}
		else if (account!=null&& !bIPaddr)
		{
			vapi.vsip_im_send(account.id, "sip:" + to + "@"
					+ account.reg_server, mine_type, body);
		}
	}

	public static void set_acl_foripcall() {
		synchronized (sRegServer) {
			if (mConfigService.isOpenACL()) {
				String str = mNetworkService.getPreferNetworkIp();
				subnet_ip = str.substring(0, str.lastIndexOf("."));
				subnet_ip = subnet_ip + ".x";
				Log.d(TAG, "subnet is " + subnet_ip + ",and sRegServer size is "
						+ sRegServer.size() + ",and IPCall_Id is " + IPCall_Id);
				sRegServer.put(IPCall_Id, subnet_ip);
			} else {
				if (sRegServer.containsKey(IPCall_Id)) {
					sRegServer.remove(IPCall_Id);
				}
			}
		}
	}
}
