/*
 * Immutable error event: the numeric code, an optional session id and an optional text, with the
 * shorter constructors filling defaults.
 */
package org.telnevio.vsip.events;

/**
 * An error: a SIP status of a failed call, or a negative local code of a call that was not placed.
 */
public class VsipErrorMsgEventArgs {
	private final VsipErrorMsgEventTypes mType;
	private final int mErrorMsg;
	private final int mSessionId;
	private final String mErrorText;

	public VsipErrorMsgEventArgs(VsipErrorMsgEventTypes type, int errorMsg) {
		// No session: the id is -1 and the text null.
		this(type, errorMsg, -1, null);
	}

	public VsipErrorMsgEventArgs(VsipErrorMsgEventTypes type, int errorMsg, int sessionId) {
		this(type, errorMsg, sessionId, null);
	}

	public VsipErrorMsgEventArgs(VsipErrorMsgEventTypes type, int errorMsg, int sessionId, String errorText) {
		mType = type;
		mErrorMsg = errorMsg;
		mSessionId = sessionId;
		mErrorText = errorText;
	}

	public VsipErrorMsgEventTypes getEventType() {
		return mType;
	}

	/**
	 * Returns the numeric code, not a message; any text is in getErrorText.
	 */
	public int getErrorMsg() {
		return mErrorMsg;
	}

	public String getErrorText() {
		return mErrorText;
	}

	public int getSessionId() {
		return mSessionId;
	}

	@Override
	public String toString() {
		// A null text prints as "null".
		return "VsipErrorMsgEventArgs[" + mType + ", " + mErrorMsg + ", session=" + mSessionId + ", " + mErrorText + "]";
	}
}
