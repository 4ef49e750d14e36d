/*
 * Tracks one call's invite state, media type, hold flags and media-negotiation flag, and turns
 * state changes into call-history records. setState is the hub. It notes whether the call was
 * incoming, stamps start and end times, picks the history status, and on termination hands the
 * record to the service callbacks once. getHistoryLog returns null here, so that history work runs
 * only where it is overridden.
 */
package org.telnevio.vsip.sip;

import java.util.Date;

import org.telnevio.vsip.VsipEngine;
import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.events.VsipInviteEventTypes;
import org.telnevio.vsip.media.VsipMediaType;
import org.telnevio.vsip.model.VsipHistoryLog;
import org.telnevio.vsip.service.impl.VsipConfigurationService;
import org.telnevio.vsip.service.impl.VsipSipService;
import org.telnevio.vsip.util.Log;

/*
 * Invite session.
 * 
 * @see VsipSipSession
 */
public class VsipInviteSession extends VsipSipSession {

	private static final String TAG = VsipInviteSession.class
			.getCanonicalName();

	protected VsipMediaType mMediaType;
	protected boolean mLocalHold;
	protected boolean mRemoteHold;
	protected boolean mEventIncoming = false;
	protected VsipConfigurationService mConfigService;
	private boolean incall = false;
	private boolean mSessionMediaNegotiation=false; //用于标识当前Session是否进行过媒体协商
	private boolean mEventAdded;

	protected VsipInviteState mState = VsipInviteState.NONE;

	protected VsipInviteSession() {
		mConfigService = VsipEngine.getInstance().getConfigurationService();
	}

	protected VsipInviteSession(VsipSipStack sipStack) {
		super(sipStack);
		mConfigService = VsipEngine.getInstance().getConfigurationService();
	}

	protected VsipHistoryLog getHistoryLog() {
		return null;
	}

	public VsipMediaType getMediaType() {
		return mMediaType;
	}

	public VsipInviteState getState() {
		return mState;
	}
	
	/**
	 * Reports the negotiation flag, which setLocalHold and changeMediaState both clear.
	 */
	public boolean getToggleMediaState(){
		return this.mSessionMediaNegotiation;
	}
	
	public void setToggleMediaState(boolean  enable){
		 this.mSessionMediaNegotiation=enable;
	}
	
	public void changeMediaState(){
		 this.setToggleMediaState(false);
	}

	/**
	 * Any state other than NONE and TERMINATED counts as active, so EARLY_MEDIA and WAIT do too.
	 */
	public boolean isActive() {
		return mState != VsipInviteState.NONE && mState != VsipInviteState.TERMINATED;
	}

	public boolean isLocalHeld() {
		return mLocalHold;
	}

	public boolean isRemoteHeld() {
		return mRemoteHold;
	}

	public boolean isVideo() {
		return mMediaType == VsipMediaType.video;
	}

	public void setLocalHold(boolean held) {
		mSessionMediaNegotiation=false;
		mLocalHold = held;
	}

	public void setMediaType(VsipMediaType mediaType) {
		Log.d(TAG, "setMediaType():sId=" + this.getId() + ";type=" + mediaType);
		mMediaType = mediaType;
	}

	public void setRemoteHold(boolean held) {
		mRemoteHold = held;
	}

	public void setState(VsipInviteState state) {
		mState = state;
		VsipHistoryLog histLog = getHistoryLog();
		switch (state) {
		case INPROGRESS:
			mEventIncoming = false;
			break;
		case INCOMING:
			mEventIncoming = true;
			break;
		// A connected call with a history record is marked as answered and gets now as its start
		// time. Its status is Incoming or Outgoing depending on whether INCOMING or INPROGRESS was
		// set last.
		case CONNECTED:
			if (histLog != null) {
				incall = true;
				histLog.setStartTime(new Date().getTime());
				histLog.setEndTime(histLog.getEndTime());
				histLog.setStatus(mEventIncoming ? VsipHistoryLog.StatusType.Incoming
						: VsipHistoryLog.StatusType.Outgoing);
			}
			break;
		case TERMINATED:
			Log.d(TAG, "vsip insert calllog??");
			// The added flag lets the record go out at most once, even if TERMINATED is set again.
			if (histLog != null && !mEventAdded) {
				mEventAdded = true; // to avoid duplicate items
				
				// A call that never connected is logged as Missed if it was incoming and as
				// Outgoing otherwise. Only a connected call gets an end time.
				if (!incall) {
					histLog.setStatus(mEventIncoming ? VsipHistoryLog.StatusType.Missed
							: VsipHistoryLog.StatusType.Outgoing);
				}
				if (incall) {
					histLog.setEndTime( new Date().getTime());
				}

				histLog.setRemoteParty(getRemotePartyUri());
				// A record of type 3 also fires a NOTIRY_MISSED invite event carrying the display
				// name, before the record is inserted.
				if (histLog.getType() == 3)
				{
					VsipInviteEventArgs eventArgs = new VsipInviteEventArgs(
							histLog.getDisplayName(), VsipInviteEventTypes.NOTIRY_MISSED);
					VsipSipService.MyCallback.callbackInvite(eventArgs);
				}
				// callback insert callLog
				VsipSipService.MyCallback.callbackInsertCallLog(histLog);

			}
			break;
		
		}
		
	}

	/**
	 * Every pair of sessions compares equal.
	 */
	@Override
	public int compareTo(VsipSipSession another) {
		return 0;
	}

}
