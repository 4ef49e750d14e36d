/*
 * Immutable record of a sent request's outcome: kind, session, numeric status, reason phrase,
 * content type, body and recipient, all set once in the constructor.
 */
package org.telnevio.vsip.events;

/**
 * The delivery status of a MESSAGE or INFO this side sent.
 */
public class VsipMessageStatusEventArgs {
	private final VsipMessageStatusEventType mType;
	private final int mSessionId;
	private final int mStatus;
	private final String mReason;
	private final String mContentType;
	private final String mContent;
	private final String mTo;

	/**
	 * Argument order is type, session, status, reason, contentType, content, to; the four strings
	 * are easy to swap by mistake since all are String.
	 */
	public VsipMessageStatusEventArgs(VsipMessageStatusEventType type, int sessionId, int status,
			String reason, String contentType, String content, String to) {
		mType = type;
		mSessionId = sessionId;
		mStatus = status;
		mReason = reason;
		mContentType = contentType;
		mContent = content;
		mTo = to;
	}

	public VsipMessageStatusEventType getEventType() {
		return mType;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getContent() {
		return mContent;
	}

	@Override
	public String toString() {
		return "VsipMessageStatusEventArgs[" + mType + ", " + mStatus + " " + mReason + ", " + mContent + "]";
	}
}
