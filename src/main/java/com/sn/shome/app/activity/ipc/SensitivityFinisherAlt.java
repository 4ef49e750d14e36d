/*
 * Runnable that closes the DialogIpcSetSensitivity it was given whenever it runs.
 */
package com.sn.shome.app.activity.ipc;

class SensitivityFinisherAlt implements Runnable {
	final DialogIpcSetSensitivity activity;

	SensitivityFinisherAlt(DialogIpcSetSensitivity dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
