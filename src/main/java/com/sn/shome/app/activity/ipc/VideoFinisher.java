/*
 * Runnable that finishes the held DialogIpcSetVideo activity when run.
 */
package com.sn.shome.app.activity.ipc;

class VideoFinisher implements Runnable {
	final DialogIpcSetVideo activity;

	VideoFinisher(DialogIpcSetVideo dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
