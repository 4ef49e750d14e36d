package com.sn.shome.app.fragment;

import java.util.TimerTask;

/**
 * A TimerTask runs on the Timer's own thread, so reloadDevices(false) is called off the main thread.
 */
class ResetTimerTask extends TimerTask {
	final IpcHomeFragment fragment;

	ResetTimerTask(IpcHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.reloadDevices(false);
	}
}
