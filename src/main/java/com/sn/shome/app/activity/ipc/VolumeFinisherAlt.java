/*
 * Runnable that closes the DialogIpcSetVolume it holds when run.
 */
package com.sn.shome.app.activity.ipc;

class VolumeFinisherAlt implements Runnable {
	final DialogIpcSetVolume activity;

	VolumeFinisherAlt(DialogIpcSetVolume dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
