/*
 * Runnable that closes the DialogIpcSetVideo it holds when run.
 */
package com.sn.shome.app.activity.ipc;

class VideoFinisherAlt implements Runnable {
	final DialogIpcSetVideo activity;

	VideoFinisherAlt(DialogIpcSetVideo dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
