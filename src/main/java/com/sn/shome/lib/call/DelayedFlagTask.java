package com.sn.shome.lib.call;

import android.os.Message;

/**
 * Waits one second, then turns the speakerphone on, but only if playback is still running.
 */
class DelayedFlagTask implements Runnable {
	final VsipManager.HeadsetReceiver owner;
	
	DelayedFlagTask(VsipManager.HeadsetReceiver receiver) {
		owner = receiver;
	}

	@Override
	public void run() {
		try {
			// Blocks the thread it runs on. An interrupt only cuts the wait short.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (owner.manager.playing) {
			Message msg = owner.manager.handler.obtainMessage(24585);
			msg.obj = Boolean.TRUE;
			owner.manager.handler.sendMessage(msg);
		}
	}
}
