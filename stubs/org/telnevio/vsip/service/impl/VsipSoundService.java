/*
 * Stand-in for the vsip host's ring and tone player. No sound is played; it keeps on each call
 * session which ring or tone would be sounding (ringtone, tonetype, ringbacktone), as the player
 * does.
 */
package org.telnevio.vsip.service.impl;

import org.telnevio.vsip.model.CallerInfo;
import org.telnevio.vsip.sip.VsipAVSession;
import org.telnevio.vsip.util.Log;

public class VsipSoundService extends VsipBaseService {
	private static final String TAG = "VsipSoundService";
	/** tone 3 is the ring-back tone. */
	private static final int TONE_RINGBACK = 3;
	private static VsipSoundService sInstance;
	private boolean mStarted;

	public static synchronized VsipSoundService getInstance() {
		if (sInstance == null) {
			sInstance = new VsipSoundService();
		}
		return sInstance;
	}

	@Override
	public boolean start() {
		mStarted = true;
		return true;
	}

	@Override
	public boolean stop() {
		boolean was = mStarted;
		mStarted = false;
		return was;
	}

	public void startRingTone(CallerInfo caller, VsipAVSession session) {
		Log.d(TAG, "ring for " + (caller == null ? null : caller.phoneNumber));
		session.ringtone = true;
	}

	public void stopRingTone(VsipAVSession session) {
		session.ringtone = false;
	}

	public void playTone(int tone, VsipAVSession session) {
		session.tonetype = tone;
		session.ringbacktone = tone == TONE_RINGBACK;
	}

	public void stopTone(VsipAVSession session) {
		session.tonetype = 0;
		session.ringbacktone = false;
	}
}
