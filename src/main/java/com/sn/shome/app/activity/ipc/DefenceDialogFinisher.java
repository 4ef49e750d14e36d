/*
 * Runnable that closes the DialogIpcSetDefence it was given whenever it runs.
 */
package com.sn.shome.app.activity.ipc;

class DefenceDialogFinisher implements Runnable {
	final DialogIpcSetDefence activity;

	DefenceDialogFinisher(DialogIpcSetDefence dialogActivity) {
		activity = dialogActivity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
