/*
 * Runnable that finishes the held DialogIpcSetVolume activity when run.
 */
package com.sn.shome.app.activity.ipc;

class VolumeFinisher implements Runnable {
	final DialogIpcSetVolume activity;

	VolumeFinisher(DialogIpcSetVolume dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
