/*
 * Immutable call event: session id, event type, media type, SIP code, reason phrase and display
 * name, all set through the private six-argument constructor, with the public ones filling the
 * rest with defaults.
 */
package org.telnevio.vsip.events;

import org.telnevio.vsip.media.VsipMediaType;

/**
 * A call (invite session) event.
 */
public class VsipInviteEventArgs {
	private final int mSessionId;
	private final VsipInviteEventTypes mType;
	private final VsipMediaType mMediaType;
	private final short mSipCode;
	private final String mPhrase;
	private final String mDisplayName;

	public VsipInviteEventArgs(int sessionId, VsipInviteEventTypes type, VsipMediaType mediaType,
			short sipCode, String phrase) {
		// Display name left null.
		this(sessionId, type, mediaType, sipCode, phrase, null);
	}

	public VsipInviteEventArgs(int sessionId, VsipInviteEventTypes type, VsipMediaType mediaType) {
		// For events with no SIP response: code 0 and no phrase.
		this(sessionId, type, mediaType, (short) 0, null, null);
	}

	public VsipInviteEventArgs(int sessionId, VsipInviteEventTypes type, VsipMediaType mediaType,
			int answerAfter, int sipCode) {
		// sipCode is cast to short; SIP codes 100 to 699 fit unchanged.
		this(sessionId, type, mediaType, (short) sipCode, null, null);
	}

	public VsipInviteEventArgs(int sessionId, VsipInviteEventTypes type) {
		// Media none, code 0: the type alone says what happened.
		this(sessionId, type, VsipMediaType.none, (short) 0, null, null);
	}

	public VsipInviteEventArgs(String displayName, VsipInviteEventTypes type) {
		// Event keyed by display name, not by call: session -1 and media none.
		this(-1, type, VsipMediaType.none, (short) 0, null, displayName);
	}

	private VsipInviteEventArgs(int sessionId, VsipInviteEventTypes type, VsipMediaType mediaType,
			short sipCode, String phrase, String displayName) {
		mSessionId = sessionId;
		mType = type;
		mMediaType = mediaType;
		mSipCode = sipCode;
		mPhrase = phrase;
		mDisplayName = displayName;
	}

	public int getSessionId() {
		return mSessionId;
	}

	public VsipInviteEventTypes getEventType() {
		return mType;
	}

	public VsipMediaType getMediaType() {
		return mMediaType;
	}

	/**
	 * Zero when the event came from a constructor without a SIP code.
	 */
	public short getSipCode() {
		return mSipCode;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public String toString() {
		return "VsipInviteEventArgs[session=" + mSessionId + ", type=" + mType + ", media=" + mMediaType
				+ ", sipCode=" + mSipCode + ", phrase=" + mPhrase + "]";
	}
}
