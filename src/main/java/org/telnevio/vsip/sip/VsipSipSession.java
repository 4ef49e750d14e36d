/*
 * Holds the state that SIP sessions share: party URIs, the owning stack, an integer id and a
 * connection state, exposed through plain getters and setters. Both constructors start a session
 * as not outgoing with connection state NONE, and sessions order by id.
 */
package org.telnevio.vsip.sip;

public abstract class VsipSipSession implements Comparable {
	@SuppressWarnings("unused")
	private static final String TAG = VsipSipSession.class
			.getCanonicalName();

	protected String mRemotePartyUri;
	protected String mFromUri;
	protected String mToUri;
	protected String mCompId;
	protected String mLocalPartyUri;
	protected VsipSipStack mSipStack;
	/**
	 * Stays -1 until a subclass assigns it; getId returns it unless a subclass overrides getId.
	 */
	protected int mId = -1;
	protected ConnectionState mConnectionState;
	protected boolean mOutgoing;
	protected String mRemotePartyDisplayName = null;

	protected int mRefCount = 1;

	protected VsipSipSession() {
		mSipStack = null;
		mOutgoing = false;
		mConnectionState = ConnectionState.NONE;
	}

	protected VsipSipSession(VsipSipStack sipStack) {
		this.mSipStack = sipStack;
		mOutgoing = false;
		mConnectionState = ConnectionState.NONE;
	}

	@Override
	public int compareTo(Object another) {
		return compareTo((VsipSipSession) another);
	}

	public int compareTo(VsipSipSession another) {
		// Negative when this id is lower, so ids 2 and 5 give -3 and sessions sort ascending by
		// id.
		return this.getId() - another.getId();
	}

	public ConnectionState getConnectionState() {
		return mConnectionState;
	}

	public String getFromUri() {
		return this.mFromUri;
	}

	public int getId() {
		return mId;
	}

	public String getLocalPartyUri() {
		return this.mLocalPartyUri;
	}

	/**
	 * @return the remotePartyUri
	 */
	public String getRemotePartyUri() {
		return this.mRemotePartyUri;
	}

	public VsipSipStack getStack() {
		return this.mSipStack;
	}

	public String getToUri() {
		return this.mToUri;
	}

	public boolean isConnected() {
		// True only in CONNECTED; CONNECTING and TERMINATING both count as not connected.
		return mConnectionState == ConnectionState.CONNECTED;
	}

	public boolean isOutgoing() {
		return this.mOutgoing;
	}

	public void setConnectionState(ConnectionState connectionState) {
		this.mConnectionState = connectionState;
	}

	public void setFromUri(String fromUri) {
		this.mFromUri = fromUri;
	}

	public void setLocalPartyUri(String url) {
		this.mLocalPartyUri = url;
	}

	/**
	 * @param remotePartyUri
	 *            the remotePartyUri to set
	 */
	public void setRemotePartyUri(String remotePartyUri) {
		this.mRemotePartyUri = remotePartyUri;
	}

	public void setToUri(String toUri) {
		this.mToUri = toUri;
	}

	public static enum ConnectionState {
		NONE, CONNECTING, CONNECTED, TERMINATING, TERMINATED,
	}

}
