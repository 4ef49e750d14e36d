/*
 * Keeps a static registry of audio/video call sessions keyed by session id, and wraps one call's
 * control operations on the native SIP API (vapi) and the media engine (av). Static finders scan
 * the registry under its lock using Filter predicates or call-state checks, and getCurrentSession
 * folds all live sessions through getPrioritaryCall2 to pick the session to put in front. Outgoing
 * calls go through makeCall, which checks dialling rules and accounts, builds the destination URI
 * and transport parameters, and then registers the session under the id the stack returns.
 * setStateAndRelease moves each registered session through CREATED, STREAM, WAIT_DESTORY and
 * NOSTREAM with codes 0, 1 and 2, and releases it once both channels are gone; emptying the
 * registry stops the camera. Hold, resume, media toggle and secure toggle share the two toggle
 * flags, so only one such request can be pending per session.
 */
package org.telnevio.vsip.sip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.media.engine.av;
import org.telnevio.vsip.VsipApplication;
import org.telnevio.vsip.VsipEngine;
import org.telnevio.vsip.VsipNativeService;
import org.telnevio.vsip.events.VsipErrorMsgEventArgs;
import org.telnevio.vsip.events.VsipErrorMsgEventTypes;
import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.events.VsipInviteEventTypes;
import org.telnevio.vsip.events.VsipSecureType;
import org.telnevio.vsip.media.MutltiMediaProducer;
import org.telnevio.vsip.media.VsipMediaType;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.model.CallerInfo;
import org.telnevio.vsip.model.CameraType;
import org.telnevio.vsip.model.VsipHistoryAVCallLog;
import org.telnevio.vsip.model.VsipHistoryLog;
import org.telnevio.vsip.service.impl.VsipAccountService;
import org.telnevio.vsip.service.impl.VsipSipService;
import org.telnevio.vsip.service.impl.VsipSoundService;
import org.telnevio.vsip.service.impl.VsipTempConfigService;
import org.telnevio.vsip.util.CameraInfoMgr;
import org.telnevio.vsip.util.CmdManager;
import org.telnevio.vsip.util.LocationManager;
import org.telnevio.vsip.util.Log;
import org.telnevio.vsip.util.VsipIpUtils;
import org.telnevio.vsip.util.VsipObservableHashMap;
import org.vsip.vsua.call_param;
import org.vsip.vsua.vapi;

public class VsipAVSession extends VsipInviteSession
{

	/**
	 * Predicate the static finders and counters use to pick sessions out of the registry.
	 */
	public static interface Filter
	{
		public boolean isMatch(VsipAVSession session);
	}

	/**
	 * Lifecycle setStateAndRelease uses to decide when a session may leave the registry: a new
	 * session is CREATED, code 1 makes it STREAM, code 0 while streaming makes it WAIT_DESTORY,
	 * and code 2 with both channels at -1 turns STREAM into NOSTREAM. getSessions hides terminated
	 * sessions in every state except STREAM and IDLE.
	 */
	public static enum SessionState
	{
		/**
		 * State of a session before it enters the registry; addSession, takeIncomingSession and
		 * makeCall replace it with CREATED.
		 */
		IDLE,
		CREATED,
		STREAM,
		WAIT_DESTORY,
		NOSTREAM
	}

	private static final String TAG = VsipAVSession.class.getCanonicalName();
	/**
	 * Account of the most recently taken incoming call or successfully placed account call; every
	 * session shares it through getCurrentSelectedAccount.
	 */
	private static Account sAccount = null;
	/**
	 * Created lazily by the deprecated getInstance, which does not put it in the registry.
	 */
	private static VsipAVSession sInstance = null;
	/**
	 * Registry of sessions keyed by session id; the finders and mutators synchronize on this map,
	 * so a check-then-act step done inside one block is atomic.
	 */
	private static VsipObservableHashMap sSessions = new VsipObservableHashMap(
			true);

	/**
	 * Counts a session as video when it is active and either already video or in the middle of a
	 * media toggle, so a call switching from audio to video is counted before the switch
	 * completes.
	 */
	private static final Filter sVideoFilter = new Filter()
	{

		@Override
		public boolean isMatch(VsipAVSession session)
		{
			return session.isActive()
					&& (session.isVideo() || session.getToggleMediaState());
		}

	};

	/**
	 * Used by getAnConnectedSession to return the first connected session.
	 */
	private static final Filter sConnectedFilter = new Filter()
	{

		@Override
		public boolean isMatch(VsipAVSession session)
		{
			return session.isConnected();
		}

	};
	/**
	 * Only copied by copyFromOther and logged; call-state checks in this class use getState and
	 * mState from the base class.
	 */
	private VsipInviteState mCallState;
	public static final String ACTION_FINISH_INCALL_ACTIVITY = "org.telnevio.vsip.finish_incall_activity";
	/**
	 * Receives the hold and resume progress events that holdCall and resumeCall raise.
	 */
	private SessionStatusMgr statusMgr = SessionStatusMgr.getInstance();

	/**
	 * Registers a blank session in CREATED state under the given id; setId runs inside the same
	 * lock, so no other thread sees the stored entry with id -1.
	 */
	public static void addSession(int id)
	{
		Log.d(TAG, "addSession():sessionId=" + id);

		synchronized (sSessions)
		{
			VsipAVSession session = new VsipAVSession();
			session.mSessionState = SessionState.CREATED;
			sSessions.put(id, session);
			session.setId(id);
		}
	}

	/**
	 * Snapshots the ids first, then fetches each session again by id before hanging up, so a
	 * session removed in the meantime is skipped and a TERMINATED one is not hung up again.
	 * hangUpCall sends 486 to calls still waiting to be answered and 0 otherwise.
	 */
	public static void endAllCalls()
	{
		int[] ids;
		Collection sessions;
		int size = 0;
		int i = 0;

		ids = null;
		synchronized (sSessions)
		{
			size = sSessions.size();
			sessions = sSessions.values();
		}
		if (size > 0)
		{
			ids = new int[size];

			Log.d(TAG, "endAllCalls,call count is  " + size);

			for (Iterator i$ = sessions.iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();

				Log.d(TAG, "endAllCalls,session id is " + session.mSessionId);

				ids[i++] = session.mSessionId;
			}

			for (int j = 0; j < ids.length; j++)
			{
				VsipAVSession session = getSession(ids[j]);

				if (session != null
						&& session.getState() != VsipInviteState.TERMINATED)
				{
					session.hangUpCall();
				}
			}

		}

	}

	/**
	 * Returns a new list of every registered session the filter matches, in map iteration order;
	 * the list is empty when nothing matches.
	 */
	public static List getAllSpecialSessions(Filter filter)
	{
		List sessions = new ArrayList();
		synchronized (sSessions)
		{
			Iterator i$ = sSessions.values().iterator();
			do
			{
				if (!i$.hasNext())
					break;
				VsipAVSession session = (VsipAVSession) i$.next();
				if (filter.isMatch(session))
					sessions.add(session);
			} while (true);
		}
		Log.d(TAG, "getAllSpecialSessions() end size =" + sessions.size());
		return sessions;
	}

	public static VsipAVSession getAnConnectedSession()
	{
		return getAnSpecialSession(sConnectedFilter);
	}

	/**
	 * Checks no call direction: returns the first video session that is CONNECTED with neither
	 * side holding, or null.
	 */
	public static VsipAVSession getAnOutgoingVideoSession()
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (session != null && session.isVideo()
						&& session.getState() == VsipInviteState.CONNECTED
						&& !session.isRemoteHeld() && !session.isLocalHeld())
					return session;
			}

			return null;
		}
	}

	/**
	 * Returns the first match in map iteration order, or null; when several sessions match, that
	 * order decides which one comes back.
	 */
	public static VsipAVSession getAnSpecialSession(Filter filter)
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (filter.isMatch(session))
					return session;
			}

			return null;
		}
	}

	/**
	 * Returns the prioritised session only while it is still waiting to be answered, so an
	 * incoming call that loses priority to an active call gives null.
	 */
	public static VsipAVSession getCallInfoThatAnswerByPhoneButton()
	{
		synchronized (sSessions)
		{
			if (sSessions.size() > 0)
			{
				VsipAVSession session = getCurrentSession();
				if (session != null && session.isIncomingForAnswer())
					return session;
			}
			return null;
		}
	}

	/**
	 * First session in INPROGRESS, or in EARLY_MEDIA as the calling side, as isInCalling defines
	 * it.
	 */
	public static VsipAVSession getCallingSession()
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (session != null && session.isInCalling())
					return session;
			}
			return null;
		}
	}

	/**
	 * Folds every live session from getSessions through getPrioritaryCall2, passing the best so
	 * far as the second argument; the result is null when no session is live. getSessions returns
	 * a new map built under the lock, so the fold itself runs on that map without the lock.
	 */
	public static VsipAVSession getCurrentSession()
	{
		VsipAVSession session = null;
		if (getSessions() != null)
		{
			for (Iterator i$ = getSessions().values().iterator(); i$.hasNext();)
			{
				VsipAVSession _session = (VsipAVSession) i$.next();
				session = getPrioritaryCall2(_session, session);
			}
		}
		return session;
	}

	/**
	 * Scans the full registry, including terminated sessions that getSessions would hide, for the
	 * first one still waiting to be answered.
	 */
	public static VsipAVSession getIncomingSession()
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (session != null && session.isIncomingForAnswer())
					return session;
			}
			return null;
		}
	}

	/**
	 * Lazily creates one shared session outside the registry, using double-checked locking on the
	 * class.
	 */
	@Deprecated
	public static VsipAVSession getInstance()
	{
		if (sInstance == null)
		{
			synchronized (VsipAVSession.class)
			{
				if (sInstance == null)
					sInstance = new VsipAVSession();
			}
		}
		return sInstance;
	}

	/**
	 * Returns whichever session should be in front, defaulting to session2. session1 wins only
	 * when session2 is null; or session1 is active and session2 is not; or both are active and
	 * only session2 is locally held; or neither is held and only session2 awaits an answer; or
	 * neither awaits an answer and session1 has the smaller or equal elapsedRealtime. Example: two
	 * active, unheld, answered calls with elapsedRealtime 500 and 900 give session1. A null
	 * session1 always gives session2.
	 */
	public static VsipAVSession getPrioritaryCall2(VsipAVSession session1,
			VsipAVSession session2)
	{
		VsipAVSession call = session2;
		if (session1 != null)
		{
			if (session2 == null)
				call = session1;
			else if (session1.isActive())
			{
				if (!session2.isActive())
					call = session1;
				else if (!session1.isLocalHeld())
				{
					if (session2.isLocalHeld())
						call = session1;
					else if (!session1.isIncomingForAnswer())
					{
						if (session2.isIncomingForAnswer())
							call = session1;
						else if (session1.getElapsedRealtime() <= session2
								.getElapsedRealtime())
							call = session1;
					}
				}
			}
		}
		return call;
	}

	public static VsipAVSession getSession(int sessionId)
	{
		synchronized (sSessions)
		{
			if (sSessions.containsKey(sessionId))
				return (VsipAVSession) sSessions.get(sessionId);
		}

		return null;
	}

	/**
	 * Looks up by video channel only; voice channels go through getSessionByVoiceChannel.
	 */
	public static VsipAVSession getSessionByChannel(int channelId)
	{
		return getSessionByVideoChannel(channelId);
	}

	/**
	 * A negative channel returns null at once, so -1, the value of an unbound channel, never
	 * matches a session.
	 */
	public static VsipAVSession getSessionByVideoChannel(int channelId)
	{
		if (channelId >= 0)
		{
			synchronized (sSessions)
			{
				for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
				{
					VsipAVSession session = (VsipAVSession) i$.next();
					if (session.videochannel == channelId)
						return session;
				}

			}
		}
		return null;
	}

	public static VsipAVSession getSessionByVoiceChannel(int channelId)
	{
		if (channelId >= 0)
		{
			synchronized (sSessions)
			{
				for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
				{
					VsipAVSession session = (VsipAVSession) i$.next();
					if (session.voicechannel == channelId)
						return session;
				}
			}
		}

		return null;
	}

	/**
	 * Builds a new map of the same session objects, leaving out sessions whose invite state is
	 * TERMINATED while they are CREATED, WAIT_DESTORY or NOSTREAM. A terminated session still in
	 * STREAM or IDLE stays visible. Changing the returned map does not change the registry.
	 */
	public static VsipObservableHashMap getSessions()
	{
		VsipObservableHashMap tempSessions = new VsipObservableHashMap(true);
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				SessionState state = session.getSessionState();
				if ((state == SessionState.WAIT_DESTORY
						|| state == SessionState.CREATED || state == SessionState.NOSTREAM)
						&& session.getState() == VsipInviteState.TERMINATED)
					continue;
				tempSessions.put(session.mSessionId, session);
			}
		}

		return tempSessions;
	}

	/**
	 * Counts matches while holding the lock; an empty registry gives 0.
	 */
	public static int getSpecialSessionCount(Filter filter)
	{
		synchronized (sSessions)
		{
			int count = 0;
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (filter.isMatch(session))
					count++;
			}
			Log.d(TAG, "getSpecialSessionCount() end count =" + count);
			return count;
		}
	}

	public static int getVideoSessionCount()
	{
		return getSpecialSessionCount(sVideoFilter);
	}

	/**
	 * True when any registered session is active according to the base class isActive.
	 */
	public static boolean hasActiveSession()
	{
		synchronized (sSessions)
		{

			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (session != null && session.isActive())
					return true;
			}
		}
		return false;
	}

	public static boolean hasCallingSession()
	{
		Log.d(TAG, "hasCallingSession()...");
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (session.isInCalling())
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns false as soon as a session other than excludeSession is neither connected nor
	 * flagged for transfer; otherwise returns true, including when the registry holds only
	 * excludeSession or nothing. Every transfer-flagged session it passes has its flag cleared,
	 * even when a later session makes the result false. excludeSession must not be null.
	 */
	public static boolean hasConnectedExcludeSession(VsipAVSession excludeSession)
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();

				if (excludeSession.mSessionId != session.mSessionId)
					if (session.isConnected() || session.isTransferRequest())
					{
						if (session.isTransferRequest())
							session.setTransferRequest(false);
					}
					else
					{
						return false;
					}
			}

			return true;
		}
	}

	/**
	 * Returns true only when every registered session is connected, so an empty registry also
	 * gives true; the id of the first unconnected session is logged.
	 */
	public static boolean hasConnectedSession()
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();

				if (!session.isConnected())
				{
					Log.d(TAG, "remind id:" + session.mSessionId);
					return false;
				}
			}

			return true;
		}
	}

	public static boolean hasSession(int sessionId)
	{
		synchronized (sSessions)
		{
			return sSessions.containsKey(sessionId);
		}
	}

	/**
	 * True when any session still has a bound video channel; -1 marks an unbound one.
	 */
	public static boolean hasSessionBindVideoChannel()
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();

				if (session.videochannel != -1)
					return true;
			}

		}
		return false;
	}

	/**
	 * Gives the same answer as getVideoSessionCount() > 0 but stops at the first match.
	 */
	public static boolean hasVideoSession()
	{
		Log.d(TAG, "hasVideoSession()...");
		return getAnSpecialSession(sVideoFilter) != null;
	}

	/**
	 * Asks the engine about channel -1 only in conference mode, so outside that mode the result is
	 * always false; isSpeakerMute covers single channels outside conference mode.
	 */
	public static boolean isAllSpeakerMute()
	{
		int re = -1;
		if (VsipTempConfigService.getInstance().isConferenceMode())
			re = av.ave_VoE_IsMute(-1);
		boolean isMute = re == 1;
		Log.d(TAG, "isAllSpeakerMute() re=" + isMute);
		return isMute;
	}

	/**
	 * False when no registration session exists for the account id.
	 */
	private boolean isRegisterd(int accId)
	{
		VsipRegistrationSession session = VsipRegistrationSession
				.getSession(accId);
		return session != null ? session.getRegisterd() : false;
	}

	/**
	 * Maps key codes to dial characters: 7 through 16 give "0" through "9" in order, 17 gives "*"
	 * and 18 gives "#". Example: key 12 gives "5"; any code outside 7 to 18 gives null.
	 */
	public static String key2Digit(int key)
	{
		String digit = null;
		switch (key)
		{

			case 7:
				digit = "0";
				break;

			case 8:
				digit = "1";
				break;

			case 9:
				digit = "2";
				break;

			case 10:
				digit = "3";
				break;

			case 11:
				digit = "4";
				break;

			case 12:
				digit = "5";
				break;

			case 13:
				digit = "6";
				break;

			case 14:
				digit = "7";
				break;

			case 15:
				digit = "8";
				break;
			case 16:
				digit = "9";
				break;
			case 17:
				digit = "*";
				break;
			case 18:
				digit = "#";
				break;

		}
		return digit;
	}

	/**
	 * Empties the registry without hanging up calls and without the camera cleanup that
	 * releaseSession runs.
	 */
	public static void releaseAllSession()
	{
		synchronized (sSessions)
		{
			sSessions.clear();
		}
	}

	public static void releaseExcludeSession(VsipAVSession excludeSession)
	{
		synchronized (sSessions)
		{
			// Walks a copy, since removing from the map while iterating its live values throws.
			for (Iterator i$ = new ArrayList(sSessions.values()).iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (session != null && session.mSessionId != excludeSession.mSessionId)
					sSessions.remove(session.mSessionId);
			}

		}
	}

	/**
	 * Removes the session if it is registered. When the registry is then empty, even for a null or
	 * unregistered argument, it resets the camera selection, reports the end of the call and stops
	 * the camera. This cleanup runs after the lock is released.
	 */
	public static void releaseSession(VsipAVSession session)
	{
		Log.d(TAG, "releaseSession() session=" + session + ";thread name="
				+ Thread.currentThread().getName());
		int size = 0;
		synchronized (sSessions)
		{
			if (session != null && sSessions.containsKey(session.mSessionId))
				sSessions.remove(session.mSessionId);
			size = sSessions.size();
		}
		if (size <= 0)
		{
			CameraInfoMgr.getInstance().setCurCameraType(CameraType.none);
			CameraInfoMgr.getInstance().setCurCameraIndex(0);
			VsipSipService.MyCallback.callbackFinishCall();
			VsipSipService.mVoiceVideoEngine.StopCamera(10000);
		}
		Log.d(TAG, "releaseSession end");
	}

	/**
	 * Moves a session to a new id within one lock, so no finder sees it missing or under both ids;
	 * an unknown oldId changes nothing.
	 */
	public static void replaceSession(int oldId, int newId)
	{
		Log.d(TAG, "replaceSession():oldSessionId=" + oldId + "; newSessionId="
				+ newId);
		synchronized (sSessions)
		{
			VsipAVSession session = getSession(oldId);
			if (session != null)
			{
				sSessions.remove(oldId);
				session.setId(newId);
				sSessions.put(newId, session);
			}
		}
	}

	/**
	 * Calls resumeCall on each locally held session; resumeCall itself refuses a session that is
	 * not connected or has a toggle pending.
	 */
	public static void resumeBackgroundSession()
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();
				if (session != null && session.isLocalHeld())
				{
					session.resumeCall();
					Log.d(TAG, "resume an session, id=" + session.mSessionId);
				}
			}

		}
	}

	@Deprecated
	public static boolean runRootCommand(String cmd)
	{
		return CmdManager.runRootCommand(cmd);
	}

	/**
	 * Sets mute on channel -1 only in conference mode; returns true only when the engine returns
	 * 1, so outside conference mode the result is always false.
	 */
	public static boolean setAllSpeakerMute(boolean value)
	{
		int re = -1;
		if (VsipTempConfigService.getInstance().isConferenceMode())
			re = av.ave_VoE_SetMute(-1, !value ? 0 : 1);
		Log.d(TAG, "setAllSpeakerMute() isMute=" + value + ";re=" + re);
		if (re != 1)
			return false;
		else
			return true;
	}

	/**
	 * Changes only the field; moving a session that is already registered also needs the map
	 * rekeyed, as replaceSession does.
	 */
	private void setId(int id)
	{
		mSessionId = id;
	}

	/**
	 * Advances the registry state of the registered session with currentSession's id, by event
	 * code. Code 0 releases a CREATED or NOSTREAM session and marks a STREAM one WAIT_DESTORY.
	 * Code 1 moves CREATED or NOSTREAM to STREAM. Code 2, once both channels are -1, releases a
	 * WAIT_DESTORY session and turns STREAM into NOSTREAM. Example: CREATED, code 1 gives STREAM,
	 * code 0 gives WAIT_DESTORY, and code 2 after both channels close releases it. Any other code
	 * changes nothing. The method locks the class, not sSessions.
	 */
	public static synchronized void setStateAndRelease(
			VsipAVSession currentSession, int terminated)
	{
		VsipAVSession session_op = null;

		if (currentSession == null)
		{
			Log.e(TAG, "setStateAndRelease, session_op is null ");
			return;
		}
		else
		{
			session_op = getSession(currentSession.mSessionId);
			if (session_op != null)
			{
				Log.d(TAG, "session:id is " + session_op.mSessionId
						+ ",state is " + session_op.mSessionState
						+ ",terminated is " + terminated);

				// Within each code the checks are separate ifs, but every transition ends in a
				// state that the following checks do not match, so at most one fires per call.
				if (terminated == 0)
				{
					if (session_op.mSessionState == SessionState.CREATED)
					{
						releaseSession(session_op);
					}
					if (session_op.mSessionState == SessionState.STREAM)
					{
						session_op.mSessionState = SessionState.WAIT_DESTORY;
					}
					if(session_op.mSessionState == SessionState.NOSTREAM)
					{
						releaseSession(session_op);
					}
				}

				if (terminated == 1)
				{
					if (session_op.mSessionState == SessionState.CREATED)
					{
						session_op.mSessionState = SessionState.STREAM;
					}
					if (session_op.mSessionState == SessionState.NOSTREAM)
					{
						session_op.mSessionState = SessionState.STREAM;
					}
				}

				if (terminated == 2)
				{
					if (session_op.mSessionState == SessionState.WAIT_DESTORY
							&& session_op.videochannel == -1
							&&session_op.voicechannel == -1)
					{
						releaseSession(session_op);
					}
					if (session_op.mSessionState == SessionState.STREAM
							&& session_op.videochannel == -1
							&&session_op.voicechannel == -1)
					{
						session_op.mSessionState =SessionState.NOSTREAM;
					}
				}
			}
			else
			{
				Log.e(TAG, "setStateAndRelease, currentSession is  "
						+ session_op);
			}

		}
	}

	/**
	 * Creates and registers an incoming session in CREATED state with no stack, and stores the
	 * receiving account in the shared sAccount. A media type of none is refused: the method
	 * returns null and registers nothing.
	 */
	public static VsipAVSession takeIncomingSession(int id, String inviteURI,
			int used_id, VsipMediaType mt)
	{
		Log.e(TAG, "takeIncomingSession():id=" + id);

		VsipAVSession session = null;
		if (mt == VsipMediaType.none)
		{
			Log.e(TAG, "Invalid media type");
		}
		else
		{
			synchronized (sSessions)
			{
				session = new VsipAVSession(null, mt, VsipInviteState.INCOMING);
				sAccount = VsipAccountService.getAccountByID(used_id);
				session.setId(id);
				session.mSessionState = SessionState.CREATED;
				sSessions.put(id, session);
			}
		}

		return session;
	}

	/**
	 * Native call id; it stays -1 until the session is registered or a call is placed.
	 */
	private int mSessionId;
	private VsipMediaStatus mMediaStatus;
	private Context mContext;
	/**
	 * Native voice channel, -1 while unbound; the mute methods and setStateAndRelease test it.
	 */
	public int voicechannel;
	/**
	 * Native video channel, -1 while unbound; getSessionByVideoChannel and setStateAndRelease test
	 * it.
	 */
	public int videochannel;
	public int tonetype;
	public boolean ringtone;
	public boolean ringbacktone;
	/**
	 * Written by setCurrentTime and read by getCurrentTime.
	 */
	private long connectStart;
	/**
	 * Compared by getPrioritaryCall2, where the smaller value wins between otherwise equal calls.
	 */
	private long elapsedRealtime;
	public long callStart;
	public boolean isCallerHangup;
	private MutltiMediaProducer mMutltiMediaProducer;
	/**
	 * Busy flag raised together with the media toggle flag while a hold, resume or reinvite is
	 * pending; each of those requests refuses to start while it is raised.
	 */
	private boolean toggleSecureState;
	private VsipSecureType secureType;
	/**
	 * Remote video size, 352 by 288 until a setter changes it.
	 */
	private int remoteViewWidth;

	private int remoteViewHeight;

	public String name;
	public int numberType;
	public String numberLabel;
	public long photoId;
	public boolean bOffHook;
	VsipSoundService mSoundService;
	private String mIdentity;
	private String mResid;
	public boolean bRecording;
	public String mRecordingfile;
	public String mcapRecordingfile;
	public String mRecordingmixerfileString;
	private boolean mBlueToothOn;
	public boolean isCallWaiting;

	public SessionState getSessionState()
	{
		return mSessionState;
	}

	private VsipTempConfigService mTempConfigService;
	/**
	 * Cached microphone mute state, 1 for muted; it is refreshed from the engine only in
	 * conference mode.
	 */
	private int voiceOff;
	private SessionState mSessionState;
	/**
	 * Built in each constructor; the three-argument one passes isVideo(), so mMediaType must be
	 * set before it.
	 */
	private final VsipHistoryAVCallLog mHistoryLog;
	/**
	 * Changed through setTransferRequest; hasConnectedExcludeSession clears it when it counts a
	 * session as transferring.
	 */
	private boolean mTransferRequest;

	/**
	 * Builds a session with no stack, unbound channels and IDLE state; the caller sets the id and
	 * the registry state.
	 */
	public VsipAVSession()
	{
		mSessionId = -1;
		voicechannel = -1;
		videochannel = -1;
		tonetype = -1;
		ringtone = false;
		ringbacktone = false;
		connectStart = 0L;
		elapsedRealtime = 0L;
		callStart = 0L;
		isCallerHangup = false;
		isCallWaiting = false;
		mTransferRequest = false;
		bRecording = false;
		bOffHook = false;
		mIdentity = null;
		mResid = null;
		mRecordingfile = "";
		mcapRecordingfile = "";
		mRecordingmixerfileString = "";
		secureType = VsipSecureType.none;
		voiceOff = 0;
		remoteViewWidth = 352;
		remoteViewHeight = 288;
		mSoundService = VsipEngine.getInstance().getSoundService();
		mTempConfigService = VsipTempConfigService.getInstance();
		mHistoryLog = new VsipHistoryAVCallLog();
		mSessionState = SessionState.IDLE;

	}

	/**
	 * Sets mMediaType and the base call state before creating the history log, so isVideo()
	 * reflects the given media type.
	 */
	protected VsipAVSession(VsipSipStack stack, VsipMediaType mt,
			VsipInviteState callState)
	{
		super(stack);
		mSessionId = -1;
		voicechannel = -1;
		videochannel = -1;
		tonetype = -1;
		ringtone = false;
		ringbacktone = false;
		connectStart = 0L;
		elapsedRealtime = 0L;
		callStart = 0L;
		isCallerHangup = false;
		isCallWaiting = false;
		mTransferRequest = false;
		bRecording = false;
		bOffHook = false;
		mIdentity = null;
		mResid = null;
		mRecordingfile = "";
		mcapRecordingfile = "";
		mRecordingmixerfileString = "";
		secureType = VsipSecureType.none;
		voiceOff = 0;
		remoteViewWidth = 352;
		remoteViewHeight = 288;
		mMediaType = mt;
		super.setState(callState);
		mSoundService = VsipEngine.getInstance().getSoundService();
		mTempConfigService = VsipTempConfigService.getInstance();
		mHistoryLog = new VsipHistoryAVCallLog(isVideo(), null);
		mSessionState = SessionState.IDLE;
	}

	/**
	 * Answers with the given SIP response code. For 200 it also marks the call off hook and starts
	 * the camera on a worker thread, so the answer is sent without waiting for the camera; the
	 * camera result is only logged.
	 */
	public void acceptCall(VsipMediaType mediaType, int code)
	{
		Log.d(TAG, "acceptCall():type=" + mediaType + ";code=" + code);
		if (code == 200)
		{
			this.bOffHook = true;
			VsipNativeService.runOnWorkerThread(new Runnable()
			{

				public void run()
				{

					if (!VsipSipService.mVoiceVideoEngine.StartCamera(10000))
					{
						Log.d(TAG, "acceptCall():startCapture fail");
					}
					else
					{
						Log.d(TAG, "acceptCall():startCapture ok");
					}
				}
			});
		}
		Log.d(TAG, "acceptCall() will call :vsip_call_answer");
		vapi.vsip_call_answer(mSessionId, code, (int) mediaType.swigValue(), "");
		Log.d(TAG, "acceptCall() end....");
	}

	/**
	 * Does nothing unless this session is active and callFrom is connected. Then it asks the stack
	 * to transfer callFrom, replacing this call and keeping callFrom's media type.
	 */
	public void attendTransferCall(VsipAVSession callFrom)
	{
		if (!isActive() || !callFrom.isConnected())
			return;
		else
		{
			vapi.vsip_call_xfer_replace(callFrom.mSessionId, mSessionId, 0,
					callFrom.getMediaType().swigValue());
			return;
		}
	}

	/**
	 * Adds "sip:" only when the text before the first colon is a valid IP address, so a bare
	 * address or address:port becomes a SIP URI. A URI already starting with "sip:" is sent
	 * unchanged, because "sip" is not an address.
	 */
	public void blindTransferCall(String sipUri)
	{
		String temp = null;
		if (sipUri.contains(":"))
			temp = sipUri.substring(0, sipUri.indexOf(":"));
		else
			temp = sipUri;
		Log.d(TAG, "the remote is " + temp);
		if (VsipIpUtils.isValidIpAddress(temp))
			sipUri = (new StringBuilder()).append("sip:").append(sipUri)
					.toString();
		vapi.vsip_call_xfer(mSessionId, sipUri, "", 0);
	}

	/**
	 * Copies the id, URIs, call state, media type, timing and caller display data; channels,
	 * secure type, registry state, mute and toggle flags are not copied.
	 */
	public void copyFromOther(VsipAVSession in)
	{
		Log.d(TAG,
				(new StringBuilder())
						.append("copyFromOther ...., in.mCallState is ")
						.append(in.mCallState).append(", in.getstate is ")
						.append(in.getState()).toString());
		mSessionId = in.mSessionId;
		mMediaStatus = in.mMediaStatus;
		mRemotePartyUri = in.mRemotePartyUri;
		mLocalPartyUri = in.mLocalPartyUri;
		mCallState = in.mCallState;
		mMediaType = in.mMediaType;
		callStart = in.callStart;
		connectStart = in.connectStart;
		elapsedRealtime = in.elapsedRealtime;
		name = in.name;
		numberType = in.numberType;
		numberLabel = in.numberLabel;
		photoId = in.photoId;
	}

	/**
	 * Returns null when no producer is set; otherwise the producer builds the preview with the
	 * stored context.
	 */
	public final View createAdViewPreview()
	{
		return mMutltiMediaProducer != null ? mMutltiMediaProducer
				.startPreview(mContext) : null;
	}

	public Context getContext()
	{
		return mContext;
	}

	public Account getCurrentSelectedAccount()
	{
		return sAccount;
	}

	public long getCurrentTime()
	{
		return connectStart;
	}

	public long getElapsedRealtime()
	{
		return elapsedRealtime;
	}

	@Override
	protected VsipHistoryLog getHistoryLog()
	{
		return mHistoryLog;
	}

	@Override
	public int getId()
	{
		return mSessionId;
	}

	public String getIdentity()
	{
		return mIdentity;
	}

	public VsipMediaStatus getMediaStatus()
	{
		return mMediaStatus;
	}

	public int getRemoteViewHeight()
	{
		return remoteViewHeight;
	}

	public int getRemoteViewWidth()
	{
		return remoteViewWidth;
	}

	public String getResid()
	{
		return mResid;
	}

	public VsipSecureType getSecureType()
	{
		return secureType;
	}

	/**
	 * Rejects a call still waiting to be answered with SIP 486 and sends code 0 in every other
	 * state.
	 */
	public void hangUpCall()
	{
		hangUpCall(!isIncomingForAnswer() ? 0 : 486);
	}

	/**
	 * isCallerHangup is set once the request is sent, whatever the stack returns.
	 */
	public void hangUpCall(int code)
	{
		Log.d(TAG, "hangUpCall():code=" + code);
		vapi.vsip_call_hangup(mSessionId, code, "");
		this.isCallerHangup = true;
		Log.d(TAG, "hangUpCall() end ......");
	}

	/**
	 * Returns false at once unless the call is connected and no media or secure toggle is pending.
	 * Both toggle flags are raised before the request, so a second hold, resume or toggle cannot
	 * start. A negative result lowers them again and reports LOCAL_HOLD_NOK. The method returns
	 * true only for result 0, and on success the flags stay raised.
	 */
	public boolean holdCall()
	{
		Log.d(TAG, "holdCall(): session id=" + mSessionId);
		int result = -1;
		boolean _result = false;
		if (!isConnected() || this.getToggleMediaState() || this.isToggleSecureState())
			_result = false;
		else
		{

			// LOCAL_HOLDING goes out before the request, so a failed request is seen as
			// LOCAL_HOLDING followed by LOCAL_HOLD_NOK.
			statusMgr
					.onStatusChange(new VsipInviteEventArgs(mSessionId,
							VsipInviteEventTypes.LOCAL_HOLDING));
			setToggleMediaState(true);
			setToggleSecureState(true);
			// A second argument of 0 asks for hold; resumeCall passes 1.
			result = vapi.vsip_call_set_hold(mSessionId, 0);
			if (result < 0)
			{
				setToggleMediaState(false);
				setToggleSecureState(false);
				statusMgr.onStatusChange(new VsipInviteEventArgs(mSessionId,
						VsipInviteEventTypes.LOCAL_HOLD_NOK));

			}

			Log.d(TAG, (new StringBuilder()).append("holdCall end. re=")
					.append(result).toString());
			_result = result == 0;
		}
		return _result;
	}

	/**
	 * Instance method that acts on the whole registry: it holds every connected session that is
	 * not already locally held.
	 */
	public void holdConnectedSession()
	{
		synchronized (sSessions)
		{
			for (Iterator i$ = sSessions.values().iterator(); i$.hasNext();)
			{
				VsipAVSession session = (VsipAVSession) i$.next();

				if (session.isConnected() && !session.isLocalHeld())
				{
					session.holdCall();
					Log.d(TAG, "holdConnectedSession(): Hold an ConnectedSession ");
				}

			}

		}
	}

	public boolean isBluetoothOn()
	{
		return mBlueToothOn;
	}

	/**
	 * INPROGRESS counts as calling, EARLY_MEDIA counts only for the outgoing side, and every other
	 * state gives false.
	 */
	public boolean isInCalling()
	{
		boolean result = true;
		switch (mState)
		{
			default:
				result = false;
				break;

			case EARLY_MEDIA:
				result = !mEventIncoming;
				break;

			case INPROGRESS:
				break;
		}
		return result;
	}

	public boolean isIncoming()
	{
		return mEventIncoming;
	}

	/**
	 * True in INCOMING, and in EARLY_MEDIA only for the incoming side; every other state gives
	 * false.
	 */
	public boolean isIncomingForAnswer()
	{

		boolean result = false;
		switch (mState)
		{
			default:
				result = false;
				break;

			case EARLY_MEDIA:
				result = mEventIncoming;
				break;

			case INCOMING:
				result = true;
				break;
		}
		return result;
	}

	/**
	 * Evaluated as (connected and media active) or remotely held, so a remotely held call may be
	 * held locally whatever its media status.
	 */
	public boolean isLocalHoldEnable()
	{
		return isConnected() && mMediaStatus == VsipMediaStatus.MEDIA_ACTIVE
				|| isRemoteHeld();
	}

	/**
	 * Evaluated as (connected and no media) or locally held.
	 */
	public boolean isLocalUnholdEnable()
	{
		return isConnected() && mMediaStatus == VsipMediaStatus.MEDIA_NONE
				|| isLocalHeld();
	}

	public boolean isMicrophoneMute()
	{
		return isMicrophoneMute(true);
	}

	/**
	 * With the flag set, in conference mode and with a bound voice channel, it first refreshes
	 * voiceOff from the engine; in every other case it returns the cached value.
	 */
	public boolean isMicrophoneMute(boolean needChangeOtherVoicemode)
	{
		boolean result = false;
		if (needChangeOtherVoicemode && voicechannel >= 0 && mTempConfigService.isConferenceMode())
			voiceOff = av.ave_VoE_GetMultipartyCallMute(voicechannel);
		result = voiceOff == 1;
		return result;
	}

	/**
	 * True only when CONNECTED with neither local nor remote hold.
	 */
	public boolean isOnGoing()
	{
		boolean result = false;
		switch (mState)
		{
			default:
				result = false;
				break;

			case CONNECTED:
				result = !mLocalHold && !mRemoteHold;
				break;
		}
		return result;
	}

	/**
	 * Reads the engine only outside conference mode and with a bound voice channel; otherwise it
	 * returns false.
	 */
	public boolean isSpeakerMute()
	{
		int re = -1;
		boolean isMute = false;
		if (voicechannel >= 0 && !mTempConfigService.isConferenceMode())
			re = av.ave_VoE_IsMute(voicechannel);
		isMute = re == 1;
		Log.d(TAG, "isSpeakerMute() re=" + isMute);
		return isMute;
	}

	public boolean isToggleSecureState()
	{
		return toggleSecureState;
	}

	public boolean isTransferRequest()
	{
		return mTransferRequest;
	}

	public boolean isVoiceOff()
	{
		return isMicrophoneMute();
	}

	/**
	 * A media type of none is replaced by the configured default, video or audio, and the call is
	 * then placed with voiceOff 0.
	 */
	public int makeCall(Account acc, String dest, VsipMediaType type)
	{
		if (type.equals(VsipMediaType.none))
			if (VsipEngine.sConfigCallback.isDefaultVideoCall())
				type = VsipMediaType.video;
			else
				type = VsipMediaType.audio;
		return makeCall(acc, dest, type, 0);
	}

	/**
	 * Places an outgoing call and returns the stack result or a negative code. It returns -20 when
	 * the config refuses a new call, -8 while an FXO call runs or with no IP account, -4 when
	 * existing calls are not all connected outside conference mode, and -1 when dialling a
	 * registered own account. It returns -6 with no accounts, -7 with no other registered account,
	 * -5 when IP calls are off, and -3 for a number call without an account. On success the
	 * session is registered under the new call id.
	 */
	public int makeCall(Account acc, String dest, VsipMediaType type, int vsave)
	{
		call_param param = new call_param();
		vapi.vsip_call_default_param(param);
		int re = -1;
		int[] call_id = new int[1];
		call_id[0] = -1;
		re = 0;

		// These exact dial strings are handled locally and place no call; re stays 0.
		if (dest.equals("*#3300#*"))
		{
			CmdManager.runRootCommand("oem_custom");
		}
		else
		{
			if (dest.equals("*28053888#"))
			{
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.android.settings",
						"com.android.settings.Settings"));
				// FLAG_ACTIVITY_NEW_TASK, which an activity started from a non-activity context
				// needs.
				intent.addFlags(0x10000000);
				intent.setAction("android.intent.action.VIEW");
				VsipNativeService.getContext().startActivity(intent);
			}
			else if (!VsipEngine.sConfigCallback.isCanNewCall(dest, type))
			{
				re = -20;
				Log.e(TAG, "can't new call  , return ! ");
				VsipSipService.MyCallback
						.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR,
								re));
			}
			else
			{
				// A dial string counts as an IP address when it is valid once "*" becomes "." and
				// "#" becomes ":", so a keypad can enter an address and port; only then is dest
				// rewritten.
				boolean isIpNum = VsipIpUtils.isValidIpAddress(dest.replace("*",".").replace("#", ":"));
				if (isIpNum)
				{
					dest = dest.replace("*", ".").replace("#", ":");
				}
				// While FxoInProcess is set the call is refused with -8, and the callback gets the
				// same code.
				if (VsipSipService.FxoInProcess)
				{
					re = -8;
					VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, -8));
				}
				else
				{
					// hasConnectedSession is true when every session is connected, including when
					// there are none, so outside conference mode existing calls are put on hold.
					// If some session is not connected and the stack still reports calls, the new
					// call is refused with -4; if the stack reports none, the registry is out of
					// step and is cleared.
					boolean isConnected = hasConnectedSession();
					boolean isConferenceMode = mTempConfigService
							.isConferenceMode();
					if (!isConferenceMode)
					{
						if (isConnected)
						{
							holdConnectedSession();
						}
						else
						{
							if (vapi.vsip_call_get_count() > 0)
							{
								re = -4;
								Log.e(TAG,
										"the calls existed are not any in 'incall' status , return ! ");
								return re;
							}
							else
							{
								releaseAllSession();
								Log.d(TAG,
										"call count did not match sSession count, manual release session ");
							}
						}
					}
					String newdest = dest;
					// A trailing "#" is stripped unless the string starts with "*" or "#"; for
					// example "1234#" gives "1234", while "*72#" is kept.
					if (dest.endsWith("#") && !dest.startsWith("*")&& !dest.startsWith("#"))
					{
						newdest = dest.substring(0, dest.length() - 1);
					}
					// A number call needs at least one registered account other than the dialled
					// one, and dialling the accid of a registered account fails with -1.
					if (!isIpNum)
					{
						boolean tempAccountRegistered = false;
						int accountCount = 0;

						Collection values = VsipAccountService.accountMap
								.values();
						Iterator i$ = values.iterator();
						Account acc_op;
						while (i$.hasNext())
						{
							acc_op = (Account) i$.next();
							if (newdest.equals(acc_op.accid)&& isRegisterd(acc_op.id))
							{
								re = -1;
								VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, re));
								return re;
							}
							if(!newdest.equals(acc_op.accid)&& isRegisterd(acc_op.id))
								tempAccountRegistered =true;
							accountCount++;
						}
						// No accounts at all gives -6; accounts with none registered apart from
						// the dialled one gives -7.
						if(accountCount==0)
						{
							re = -6;
							VsipSipService.MyCallback
									.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR,
											re));
							return re;
						}
						if(!tempAccountRegistered)
						{
							re = -7;
							VsipSipService.MyCallback
									.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR,
											re));
							return re;
						}
					}
					else if(!mConfigService.isOpenIPCALL())
					{
						re = -2;
						VsipSipService.MyCallback
								.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR,
										re));
						return -5;
					}
					// Example: with the phone flag set and TCP on for a type 1 account the
					// parameter is ";user=phone;transport=tcp"; a type 2 account gets
					// ";transport=tls" whatever the TCP setting.
					String toparam;
					if (mConfigService.isCallPacketsWith())
						toparam = ";user=phone";
					else
						toparam = "";
					if (acc != null)
					{
						if (mConfigService.isOpenTCP()&& acc.type == 1)
							toparam = (new StringBuilder())
									.append(toparam)
									.append(";transport=tcp")
									.toString();
						else if (acc.type == 2)
							toparam = (new StringBuilder())
									.append(toparam)
									.append(";transport=tls")
									.toString();
					}
					// newdest is the dialled address, _dest the one actually sent (with prefixes)
					String _dest;
					// The location code, number prefix and long-distance prefix go only into
					// _dest.
					if (!isIpNum)
					{
						_dest = (new LocationManager(VsipApplication.getContext()))
								.addPrefix(
										newdest,
										VsipEngine.sConfigCallback
												.getLocationCode(),
										VsipEngine.sConfigCallback
												.getPhoneNumPrefix(),
										VsipEngine.sConfigCallback
												.getLongDistancePrefix());
						Log.d(TAG, (new StringBuilder())
								.append("add prefix ok ! now callee is:")
								.append(_dest).toString());
					}
					else
					{
						_dest = newdest;
					}
					// A destination already written as a sip: or sips: URI is kept as it is.
					if (!newdest.startsWith("sip:") && !newdest.startsWith("sips:"))
					{
						newdest = "sip:" + newdest;
						_dest = "sip:" + _dest;
					}
					if (!isIpNum)
					{
						Log.d(TAG, (new StringBuilder()).append("call number ")
								.append(newdest).toString());
						// Without an account no server is appended and no call is placed; re
						// becomes -3.
						if (acc != null)
						{
							newdest = (new StringBuilder()).append(newdest)
									.append("@").append(acc.reg_server)
									.toString();
							_dest = (new StringBuilder()).append(_dest)
									.append("@").append(acc.reg_server)
									.toString();
						}
						boolean udp_tcp_transform = mConfigService.isTransform();
						Log.d(TAG, (new StringBuilder())
								.append("# convert to %23 :")
								.append(udp_tcp_transform).toString());
						// The log names this switch as converting "#" to %23; it is set from the
						// transform setting before every number call.
						vapi.vsip_set_pound_switch(udp_tcp_transform ? 1: 0);
						if (acc != null)
						{
							Log.d(TAG, (new StringBuilder())
									.append("makeCall accid=")
									.append(acc.id).append(";dest=")
									.append(_dest).append(";toParam=")
									.append(toparam).toString());

							param.setAcc_id(acc.id);
							param.setDest(_dest);
							param.setOptions(type.swigValue());
							param.setTo_param(toparam);
							// In conference mode, meeting call type 1 dials in order with the
							// configured hangup timeout; any other type dials out of order with
							// timeout 0.
							if (isConferenceMode)
							{
								switch (mConfigService.getMeetingCallType())
								{
									case 1:
										param.setIn_order(1);
										param.setHangup_timeval(mConfigService.getMeetingCallTimeoutTime());
										break;

									default:
										param.setIn_order(0);
										param.setHangup_timeval(0L);
										break;

								}
							}
							else
							{
								param.setIn_order(0);
							}

							re = vapi.vsip_call_make_call5(param, call_id);
							Log.d(TAG,(new StringBuilder()).append("make_call5 result=").append(re).toString());
						}
						else
						{
							re = -3;
						}

					}
					else
					{
						// A negative IPCall_Id reports -3 to the callback and returns -8 without
						// calling the stack.
						if (VsipSipService.IPCall_Id < 0)
						{
							Log.e(TAG, " wrong IPCall_id, check local account");
							VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR,-3));
							return -8;
						}
						else
						{
							param.setAcc_id(VsipSipService.IPCall_Id);
							param.setDest(_dest);
							param.setOptions(type.swigValue());
							param.setTo_param(toparam);
							if (isConferenceMode)
							{
								switch (mConfigService.getMeetingCallType())
								{
									case 1:
										param.setIn_order(1);
										param.setHangup_timeval(mConfigService.getMeetingCallTimeoutTime());
										break;

									default:
										param.setIn_order(0);
										param.setHangup_timeval(0L);
										break;

								}
							}
							else
							{
								param.setIn_order(0);
							}

						}
						Log.d(TAG, (new StringBuilder()).append("call ip: callee=")
								.append(_dest).toString());

						re = vapi.vsip_call_make_call5(param, call_id);
					}
					// On success the To URI is the local account's accid@reg_server for a number
					// call with an account, and the dialled URI otherwise.
					if (re >= 0)
					{
						super.setToUri(!isIpNum ? acc != null ? (new StringBuilder())
								.append(acc.accid).append("@")
								.append(acc.reg_server).toString() : newdest: newdest);
						VsipAVSession session;
						synchronized (sSessions)
						{
							// Only a session whose id is still -1 is bound. If the registry
							// already holds a session under the new call id, that entry gets the
							// URI, mute state and media type and this object stays unregistered.
							// Otherwise this object is stored under the id in CREATED state.
							if (mSessionId == -1
									&& call_id[0] != mSessionId)
							{

								session = getSession(call_id[0]);
								if (session != null)
								{
									Log.d(TAG, "after on_call_state");
									session.mSessionId = call_id[0];
									session.setRemotePartyUri(newdest);
									session.voiceOff = vsave;
									session.mMediaType = type;

								}
								else
								{
									Log.d(TAG, "before on_call_state");
									mSessionState = SessionState.CREATED;
									setRemotePartyUri(newdest);
									voiceOff = vsave;
									sSessions.put(call_id[0], this);
									mSessionId = call_id[0];
									mMediaType = type;
								}
							}
							else
							{
								if (mSessionId != -1)
								{
									Log.d(TAG,"We need create out sesseion before making call.");

								}
								if (call_id[0] == mSessionId)
								{
									Log.d(TAG,"The session exitsed?");
								}
							}
						}
						if (!isIpNum)
						{
							if (acc != null)
							{
								// sAccount changes only for number calls placed with an account.
								sAccount = VsipAccountService.getAccountByID(acc.id);

							}
						}
					}
					else
					{
						// A failed call is reported to the callback as -5 when the stack is at its
						// call limit and -3 otherwise; the method still returns the stack result.
						int errorCode = vapi.vsip_call_get_max_count() <= vapi.vsip_call_get_count() ? -5: -3;
						VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, errorCode));

					}
				}
			}
		}

		return re;
	}

	/**
	 * Passes an identity and resource id to the stack and, when a user name is given, per-call
	 * credentials. Unlike makeCall with four arguments it skips the config, FXO, conference and
	 * IP-address checks and puts no connected call on hold. It always applies the existing-call
	 * check and uses IPCall_Id when acc is null.
	 */
	public int makeCall(Account acc, String dest, VsipMediaType type,
			String identity, String resid, String mUserName, String mPassword)
	{
		String toparam;
		int[] call_id = new int[1];
		int re;
		Account acc_op = null;
		call_id[0] = -1;
		toparam = "";
		re = -1;
		if (!hasConnectedSession())
		{
			if (vapi.vsip_call_get_count() > 0)
			{
				re = -4;
				Log.e(TAG,
						"the calls existed are not any in 'incall' status , return ! ");
				return re;
			}
			else
			{
				releaseAllSession();
				Log.d(TAG,
						"call count did not match sSession count, manual release session ");
			}
		}
		String newdest = dest;
		if (dest.endsWith("#") && !dest.startsWith("*")&& !dest.startsWith("#"))
		{
			newdest = dest.substring(0, dest.length() - 1);
		}
		// The account checks run only when an account is given, so a null acc skips them.
		if (acc != null)
		{
			boolean tempAccountRegistered = false;
			int accountCount = 0;

			Collection values = VsipAccountService.accountMap
					.values();
			Iterator i$ = values.iterator();
			while (i$.hasNext())
			{
				acc_op = (Account) i$.next();
				if (newdest.equals(acc_op.accid)&& isRegisterd(acc_op.id))
				{
					re = -1;
					VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, re));
					return re;
				}
				if(!newdest.equals(acc_op.accid)&& isRegisterd(acc_op.id))
					tempAccountRegistered =true;
				accountCount++;
			}
			if(accountCount==0)
			{
				re = -6;
				VsipSipService.MyCallback
						.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR,
								re));
				return re;
			}
			if(!tempAccountRegistered)
			{
				re = -7;
				VsipSipService.MyCallback
						.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR,
								re));
				return re;
			}
		}

		if (mConfigService.isCallPacketsWith())
			toparam = ";user=phone";
		if (acc != null)
		{
			if (mConfigService.isOpenTCP()&& acc.type == 1)
				toparam = (new StringBuilder())
						.append(toparam)
						.append(";transport=tcp")
						.toString();
			else if (acc.type == 2)
				toparam = (new StringBuilder())
						.append(toparam)
						.append(";transport=tls")
						.toString();
		}
		String callee = "";
		// Only account calls get prefixes; without an account callee equals newdest.
		if (acc != null)
		{
			callee = (new LocationManager(VsipApplication.getContext()))
					.addPrefix(newdest, VsipEngine.sConfigCallback
							.getLocationCode(),
							VsipEngine.sConfigCallback.getPhoneNumPrefix(),
							VsipEngine.sConfigCallback
									.getLongDistancePrefix());
			Log.d(TAG, (new StringBuilder())
					.append("add prefix ok ! now callee is:").append(callee)
					.toString());
		}
		else
		{
			callee = newdest;
		}
		if (!newdest.startsWith("sip:") && !newdest.startsWith("sips:"))
		{
			newdest = (new StringBuilder()).append("sip:").append(newdest)
					.toString();
			callee = (new StringBuilder()).append("sip:").append(callee)
					.toString();
		}

		Log.d(TAG, (new StringBuilder()).append("call number ").append(newdest)
				.toString());
		boolean udp_tcp_transform = mConfigService.isTransform();
		Log.d(TAG, (new StringBuilder()).append("# convert to %23 :")
				.append(udp_tcp_transform).toString());
		vapi.vsip_set_pound_switch(udp_tcp_transform ? 1 : 0);
		// With both credentials null it uses make_call2, and with a user name it uses make_call3
		// with the credentials; a password without a user name falls through to -3.
		if (mUserName == null && mPassword == null)
		{
			int acc_id;
			if (acc != null)
			{
				acc_id = acc.id;
				newdest = (new StringBuilder()).append(newdest).append("@")
						.append(acc.reg_server).toString();
				callee = (new StringBuilder()).append(callee).append("@")
						.append(acc.reg_server).toString();
			}
			else
			{
				acc_id = VsipSipService.IPCall_Id;
			}
			Log.d(TAG, String.format(
					"make_call2:acc_id=%d;dest=%s;options=%d;call_id=%s;to_param=%s;identity=%s;resid=%s",
					new Object[] { Integer.valueOf(acc_id), callee,
							Long.valueOf(type.swigValue()),
							Arrays.toString(call_id), toparam, identity, resid }));
			re = vapi.vsip_call_make_call2(acc_id, callee, type
					.swigValue(), call_id, toparam, identity, resid);
		}
		else if (mUserName != null)
		{
			int acc_id;
			if (acc != null)
			{
				acc_id = acc.id;
				newdest = (new StringBuilder()).append(newdest).append("@")
						.append(acc.reg_server).toString();
				callee = (new StringBuilder()).append(callee).append("@")
						.append(acc.reg_server).toString();
			}
			else
			{
				acc_id = VsipSipService.IPCall_Id;
			}

			// The password is masked in the log.
			Log.d(TAG, String.format("make_call3:acc_id=%d;dest=%s;options=%d;call_id=%s;to_param=%s;identity=%s;resid=%s;username=%s;passwd=%s",new Object[] { 
					Integer.valueOf(acc_id), callee,Long.valueOf(type.swigValue()), Arrays.toString(call_id),toparam, identity, resid, mUserName,"******" }));

			re = vapi.vsip_call_make_call3(acc_id, callee, type
					.swigValue(), call_id, toparam, identity, resid, mUserName,
					mPassword);
		}
		else
		{
			re = -3;
		}
		if (re >= 0)
		{
			super.setToUri(acc != null ? (new StringBuilder())
					.append(acc.accid).append("@")
					.append(acc.reg_server).toString() : newdest);
			VsipAVSession session;
			synchronized (sSessions)
			{
				// Same binding rule as in makeCall, except that voiceOff is not copied.
				if (mSessionId == -1
						&& call_id[0] != mSessionId)
				{

					session = getSession(call_id[0]);
					if (session != null)
					{
						Log.d(TAG, "after on_call_state");
						session.mSessionId = call_id[0];
						session.setRemotePartyUri(newdest);
						session.mMediaType = type;

					}
					else
					{
						Log.d(TAG, "before on_call_state");
						mSessionState = SessionState.CREATED;
						setRemotePartyUri(newdest);
						sSessions.put(call_id[0], this);
						mSessionId = call_id[0];
						mMediaType = type;
					}
				}
				else
				{
					if (mSessionId != -1)
					{
						Log.d(TAG,"We need create out sesseion before making call.");

					}
					if (call_id[0] == mSessionId)
					{
						Log.d(TAG,"The session exitsed?");
					}
				}
			}

			if (acc != null)
			{
				sAccount = VsipAccountService.getAccountByID(acc.id);

			}
		}
		else
		{
			int errorCode = vapi.vsip_call_get_max_count() <= vapi.vsip_call_get_count() ? -5: -3;
			VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, errorCode));

		}
		return re;
	}

	public void makeFxoCall(String phoneNum)
	{
	}

	/**
	 * Asks the stack for a refer call after the same trailing-"#", account and IP-call checks as
	 * makeCall, without registering a session. It returns -1, -6, -7 or -5 from those checks, -3
	 * for a number call without an account, and the stack result otherwise.
	 */
	public int makeReferCall(Account acc, String dest, VsipMediaType type, boolean mute)
	{

		if (dest.endsWith("#") && !dest.startsWith("*")&& !dest.startsWith("#"))
			dest = dest.substring(0, dest.length() - 1);

		int re = -1;
		boolean isIpNum = false;
		boolean tempAccountRegistered = false;
		int accountcount =0;
		String temp = dest;
		// Only the text before the first colon is tested, so an address with a port counts as an
		// IP destination.
		if (dest.contains(":"))
			temp = dest.substring(0, dest.indexOf(":"));
		isIpNum = VsipIpUtils.isValidIpAddress(temp);
		if (!isIpNum)
		{

			Collection values = VsipAccountService.accountMap.values();
			Iterator i$ = values.iterator();
			while (i$.hasNext())
			{
				Account acc_op = (Account) i$.next();
				if (dest.equals(acc_op.accid)&& isRegisterd(acc_op.id))
				{
					re = -1;
					VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, re));

					return re;

				}
				if (!dest.equals(acc_op.accid)&& isRegisterd(acc_op.id))
					tempAccountRegistered = true;
				accountcount++;
			}

			if (accountcount == 0)
			{
				re = -6;
				VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, re));
				return re;
			}
			if (!tempAccountRegistered)
			{
				re = -7;
				VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, re));
				return re;
			}
		}else
		{
			if(!mConfigService.isOpenIPCALL())
			{
				re = -2;
				VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, re));
				return -5;
			}
		}

		String toparam = "";
		if (mConfigService.isCallPacketsWith())
			toparam = ";user=phone";
		// Unlike makeCall, no TLS parameter is added here.
		if (mConfigService.isOpenTCP() && acc != null
				&& acc.type == 1)
			toparam = (new StringBuilder()).append(toparam).append(
					";transport=tcp").toString();

		// dest keeps the dialled address, _dest is the one actually sent (with prefixes)
		String _dest = dest;

		if (!isIpNum)
		{
			_dest = (new LocationManager(VsipApplication.getContext()))
					.addPrefix(dest,
							VsipEngine.sConfigCallback.getLocationCode(),
							VsipEngine.sConfigCallback.getPhoneNumPrefix(),
							VsipEngine.sConfigCallback.getLongDistancePrefix());
			Log.d(TAG, (new StringBuilder()).append(
					"add prefix ok ! now callee is:").append(_dest).toString());
		}
		if (!dest.startsWith("sip:") && !dest.startsWith("sips:"))
		{
			dest = (new StringBuilder()).append("sip:").append(dest).toString();
			_dest = (new StringBuilder()).append("sip:").append(_dest)
					.toString();
		}

		if (!isIpNum)
		{
			Log.d(TAG, (new StringBuilder()).append("call number ")
					.append(dest).toString());

			if (acc != null)

			{
				if (!mute)
				{
					dest = (new StringBuilder()).append(dest).append("@")
							.append(acc.reg_server).toString();
					_dest = (new StringBuilder()).append(_dest).append("@")
							.append(acc.reg_server).toString();
				}
				else
				{
					// With mute set, the literal string "null" replaces both destinations.
					dest = "null";
					_dest = "null";
				}
			}
			boolean udp_tcp_transform = mConfigService.isTransform();
			Log.d(TAG, (new StringBuilder()).append("# convert to %23 :")
					.append(udp_tcp_transform).toString());
			vapi.vsip_set_pound_switch(udp_tcp_transform ? 1 : 0);

			if (acc != null)
				re = vapi.vsip_call_make_refer(acc.id, _dest, toparam);
			else
				re = -3;
		}
		else
		{
			Log.d(TAG, "call ip");
			re = vapi.vsip_call_make_refer(VsipSipService.IPCall_Id,_dest, toparam);
		}

		if (re >= 0)
		{
			// The To URI is the dialled URI for IP calls or calls without an account, and the
			// account's accid@reg_server otherwise.
			super.setToUri(((isIpNum) || (acc == null)) ? dest : ((new StringBuilder()).append(acc.accid).append("@").append(acc.reg_server).toString()));
		}
		else
		{
			// Same error mapping as makeCall: -5 at the call limit, -3 otherwise.
			int errorCode = -3;
			if (vapi.vsip_call_get_max_count() <= vapi
					.vsip_call_get_count())
				errorCode = -5;
			VsipSipService.MyCallback.callbackErrorMsg(new VsipErrorMsgEventArgs(VsipErrorMsgEventTypes.OUTCALL_ERROR, errorCode));

		}
		return re;

	}

	public void newCall(int types)
	{

	}

	/**
	 * Re-answers with a new media type and keeps the current secure type.
	 */
	public void reAcceptCall(VsipMediaType mt)
	{
		long type = mt.swigValue();
		long stype = getSecureType().swigValue();
		Log.d(TAG, (new StringBuilder()).append("reAcceptCall():st=")
				.append(stype).append(", mt=").append(type).toString());
		vapi.vsip_call_reanswer_with_srtp(mSessionId, type, stype);
	}

	/**
	 * Re-answers with a new secure type and keeps the current media type.
	 */
	public void reAcceptSecure(VsipSecureType st)
	{
		long type = getMediaType().swigValue();
		long stype = st.swigValue();
		Log.d(TAG, (new StringBuilder()).append("reAcceptSecure():st=")
				.append(stype).append(", mt=").append(type).toString());
		vapi.vsip_call_reanswer_with_srtp(mSessionId, type, stype);
	}

	/**
	 * Works like holdCall with hold value 1 and the LOCAL_RESUMING and LOCAL_RESUME_NOK events;
	 * the refusal rules and flag handling are the same.
	 */
	public boolean resumeCall()
	{
		Log.e(TAG, (new StringBuilder()).append("resumeCall(): session id=")
				.append(mSessionId).toString());
		int result = -1;
		boolean _result = false;
		if (!isConnected() || getToggleMediaState() || isToggleSecureState())
		{
			_result = false;
		}
		else
		{

			statusMgr
					.onStatusChange(new VsipInviteEventArgs(mSessionId,
							VsipInviteEventTypes.LOCAL_RESUMING));
			setToggleMediaState(true);
			setToggleSecureState(true);
			result = vapi.vsip_call_set_hold(mSessionId, 1);
			if (result < 0)
			{
				setToggleMediaState(false);
				setToggleSecureState(false);

				statusMgr.onStatusChange(new VsipInviteEventArgs(mSessionId,
						VsipInviteEventTypes.LOCAL_RESUME_NOK));

			}
			Log.e(TAG,
					(new StringBuilder()).append("resumeCall end. re=")
							.append(result).toString());
			_result = result == 0;
		}
		return _result;
	}

	/**
	 * Sends a SIP INFO request with the given content type and body on this call and returns the
	 * stack result.
	 */
	public int sendInfo(String type, String content)
	{
		Log.d(TAG, (new StringBuilder()).append("sendInfo():contentType=")
				.append(type).append(";content=").append(content).toString());
		return vapi.vsip_call_send_request(mSessionId, "INFO", type,
				content);
	}

	public int sendMessage(String type, String content)
	{
		Log.d(TAG, (new StringBuilder()).append("sendMessage():contentType=")
				.append(type).append(";content=").append(content).toString());
		return vapi.vsip_call_send_im(mSessionId, type, content);
	}

	public void setBluetoothOn(boolean mBlueToothOn)
	{
		this.mBlueToothOn = mBlueToothOn;
	}

	public void setCallerInfo(CallerInfo mCallerInfo)
	{
	}

	public void setContext(Context mContext)
	{
		this.mContext = mContext;
	}

	public void setCurrentTime(long curTime)
	{
		connectStart = curTime;
	}

	public void setElapsedRealtime(long elapsedTime)
	{
		elapsedRealtime = elapsedTime;
	}

	public void setIdentity(String identity)
	{
		mIdentity = identity;
	}

	public void setMediaStatus(VsipMediaStatus mediaStatus)
	{
		mMediaStatus = mediaStatus;
	}

	/**
	 * Acts only in conference mode with a bound voice channel, where it updates the engine and the
	 * cached voiceOff; the engine result is only logged and the method returns true in every case.
	 */
	public boolean setMicrophoneMute(boolean isMute)
	{
		int re = -1;
		if (voicechannel >= 0 && mTempConfigService.isConferenceMode())
		{
			re = av.ave_VoE_SetMultipartyCallMute(voicechannel,!isMute ? 0 : 1);
			voiceOff = isMute ? 1 : 0;
		}
		Log.d(TAG, (new StringBuilder()).append("setMicrophoneMute() isMute=")
				.append(isMute).append(";re=").append(re).toString());
		return true;
	}

	public void setRemoteViewHeight(int remoteViewHeight)
	{
		this.remoteViewHeight = remoteViewHeight;
	}

	public void setRemoteViewWidth(int remoteViewWidth)
	{
		this.remoteViewWidth = remoteViewWidth;
	}

	public void setResid(String resid)
	{
		mResid = resid;
	}

	public void setSecureType(VsipSecureType secureType)
	{
		this.secureType = secureType;
	}

	/**
	 * Acts only outside conference mode with a bound voice channel; the engine result is only
	 * logged and the method returns true in every case.
	 */
	public boolean setSpeakerMute(boolean isMute)
	{
		int re = -1;
		if (voicechannel >= 0 && !mTempConfigService.isConferenceMode())
			re = av.ave_VoE_SetMute(voicechannel, !isMute ? 0 : 1);
		Log.d(TAG, (new StringBuilder()).append("setSpeakerMute() isMute=")
				.append(isMute).append(";re=").append(re).toString());
		return true;
	}

	public void setToggleSecureState(boolean toggleSecureState)
	{
		this.toggleSecureState = toggleSecureState;
	}

	public void setTransferRequest(boolean isRequest)
	{
		mTransferRequest = isRequest;
	}

	public boolean setVoiceOff(boolean isOff)
	{

		return setMicrophoneMute(isOff);
	}

	/**
	 * Returns -1 when callFrom is a video call. When both calls are connected it resumes whichever
	 * of them is locally held. In every other case it returns 0 without acting.
	 */
	public int startAudioConference(VsipAVSession callFrom)
	{
		int re = 0;
		if (callFrom.getMediaType() == VsipMediaType.video)
			re = -1;
		else if (isConnected() && callFrom.isConnected())
		{
			if (isLocalHeld())
				resumeCall();
			if (callFrom.isLocalHeld())
				callFrom.resumeCall();
		}
		return re;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = (new StringBuilder()).append("id=")
				.append(mSessionId).append(";").append("state=")
				.append(super.getState()).append(";").append("mEventIncoming=")
				.append(mEventIncoming).append(";isLocalHeld=")
				.append(isLocalHeld()).append(";").append("isRemoteHeld=")
				.append(isRemoteHeld()).append(";").append("media=")
				.append(mMediaType).append(";").append("secure=")
				.append(secureType);
		return builder.toString();
	}

	/**
	 * Requests a reinvite that switches audio to video or video to audio and keeps the secure
	 * type, under the same busy-flag rules as holdCall. A negative result lowers the flags, and
	 * the method returns true only for 0.
	 */
	public boolean toggleCall()
	{
		Log.d(TAG,
				(new StringBuilder()).append("togllecall(): session id=")
						.append(mSessionId).toString());
		long newCallType = 0L;
		// Any other media type leaves newCallType at 0.
		switch (super.getMediaType())
		{

			case audio:
				newCallType = VsipMediaType.video.swigValue();
				break;

			case video:
				newCallType = VsipMediaType.audio.swigValue();
				break;
		}
		int result = -1;
		if (!isConnected() || getToggleMediaState() || this.isToggleSecureState())
		{
			result = -1;
		}
		else
		{

			setToggleMediaState(true);
			setToggleSecureState(true);
			Log.d(TAG, (new StringBuilder()).append("togllecall() connected ")
					.append(newCallType).toString());
			result = vapi.vsip_call_reinvite_with_srtp(mSessionId,newCallType, getSecureType().swigValue());
			if (result < 0)
			{
				setToggleMediaState(false);
				setToggleSecureState(false);
			}
			Log.e(TAG,
					(new StringBuilder()).append("togllecall() end. re=")
							.append(result).toString());
		}
		boolean flag = result == 0;
		return flag;
	}

	/**
	 * Switches between no encryption and SRTP by reinvite and keeps the media type; any other
	 * secure type leaves newSecureType at 0. Same busy-flag rules and result handling as
	 * toggleCall.
	 */
	public boolean toggleSecure()
	{
		Log.d(TAG,
				(new StringBuilder()).append("toggleSecure(): session id=")
						.append(mSessionId).toString());

		long newSecureType = 0L;
		switch (getSecureType())
		{
			case none:
				newSecureType = VsipSecureType.srtp.swigValue();
				break;
			case srtp:
				newSecureType = VsipSecureType.none.swigValue();
				break;

		}
		boolean result = false;
		int _result = -1;
		if (!isConnected() || getToggleMediaState() || this.isToggleSecureState())
			result = false;
		else
		{

			setToggleMediaState(true);
			setToggleSecureState(true);
			Log.d(TAG,
					(new StringBuilder()).append("toggleSecure(): new type ")
							.append(newSecureType).toString());

			_result = vapi.vsip_call_reinvite_with_srtp(mSessionId,getMediaType().swigValue(), newSecureType);
			if (_result < 0)
			{
				setToggleMediaState(false);
				setToggleSecureState(false);
			}
			Log.e(TAG,(new StringBuilder()).append("toggleSecure() end. re=").append(_result).toString());
			result = _result == 0;

		}
		return result;
	}

}
