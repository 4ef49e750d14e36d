/*
 * Immutable incoming-message event; the six-argument constructor sets every field and the shorter
 * ones pass null for the parts they lack.
 */
package org.telnevio.vsip.events;

/**
 * An incoming SIP MESSAGE or INFO.
 */
public class VsipMessagingEventArgs {
	private final VsipMessagingEventTypes mType;
	private final String mContent;
	private final String mContentType;
	private final int mSessionId;
	private final String mFrom;
	private final String mTo;

	/**
	 * Any argument may be null; nothing is checked.
	 */
	public VsipMessagingEventArgs(VsipMessagingEventTypes type, String content, String contentType,
			int sessionId, String from, String to) {
		mType = type;
		mContent = content;
		mContentType = contentType;
		mSessionId = sessionId;
		mFrom = from;
		mTo = to;
	}

	public VsipMessagingEventArgs(VsipMessagingEventTypes type, String content, String contentType, int sessionId) {
		// Sender and recipient unknown: both null.
		this(type, content, contentType, sessionId, null, null);
	}

	public VsipMessagingEventArgs(VsipMessagingEventTypes type, String content, int sessionId) {
		// Content type also null.
		this(type, content, null, sessionId, null, null);
	}

	/**
	 * Type fixed to MESSAGE, with sender and recipient given.
	 */
	public VsipMessagingEventArgs(String content, String contentType, int sessionId, String from, String to) {
		this(VsipMessagingEventTypes.MESSAGE, content, contentType, sessionId, from, to);
	}

	public VsipMessagingEventTypes getEventType() {
		return mType;
	}

	public String getContent() {
		return mContent;
	}

	public String getContentType() {
		return mContentType;
	}

	@Override
	public String toString() {
		return "VsipMessagingEventArgs[" + mType + ", " + mContentType + ", " + mContent + ", session=" + mSessionId + "]";
	}
}
