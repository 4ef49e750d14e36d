/*
 * Mutable log entry filled through setters; getType turns the status into its number and
 * getDisplayName picks the name to show.
 */
package org.telnevio.vsip.model;

/**
 * A call-log entry. Its type follows the platform call log: 1 incoming, 2 outgoing, 3 missed.
 */
public class VsipHistoryLog {
	public static enum StatusType {
		Incoming, Outgoing, Missed
	}

	private long mStartTime;
	private long mEndTime;
	private StatusType mStatus;
	private String mRemoteParty;
	protected String mDisplayName;

	public void setStartTime(long time) {
		mStartTime = time;
	}

	public void setEndTime(long time) {
		mEndTime = time;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setStatus(StatusType status) {
		mStatus = status;
	}

	public void setRemoteParty(String remoteParty) {
		mRemoteParty = remoteParty;
	}

	public int getType() {
		// No status yet gives 0, which is none of the three types.
		if (mStatus == null) {
			return 0;
		}
		switch (mStatus) {
		case Incoming:
			return 1;
		case Outgoing:
			return 2;
		// Only Missed reaches this branch.
		default:
			return 3;
		}
	}

	/**
	 * @return the display name given, else the remote party's URI.
	 */
	public String getDisplayName() {
		// An empty display name is returned as is, not replaced.
		return mDisplayName != null ? mDisplayName : mRemoteParty;
	}
}
