/*
 * Immutable NOTIFY record: event type, account id, content type, body and a length passed in.
 */
package org.telnevio.vsip.events;

/**
 * A subscription (NOTIFY) event of an account.
 */
public class VsipSubscriptionEventArgs {
	private final VsipSubscriptionEventTypes mType;
	private final int mAccountId;
	private final String mContentType;
	private final String mContent;
	/**
	 * Stored as given, not derived from content, so it may differ from content.length().
	 */
	private final int mLength;

	public VsipSubscriptionEventArgs(VsipSubscriptionEventTypes type, int accountId, String contentType,
			String content, int length) {
		mType = type;
		mAccountId = accountId;
		mContentType = contentType;
		mContent = content;
		mLength = length;
	}

	@Override
	public String toString() {
		return "VsipSubscriptionEventArgs[" + mType + ", account=" + mAccountId + ", " + mContentType + ", " + mContent
				+ " (" + mLength + ")]";
	}
}
