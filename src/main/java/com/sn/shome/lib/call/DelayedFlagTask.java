/*
 * Runnable that sleeps one second on its own thread and then, only if the owner is still playing,
 * posts 24585 with TRUE, which CallMessageHandler turns into setSpeakerOn(true).
 */
package com.sn.shome.lib.call;

import android.os.Message;

class DelayedFlagTask implements Runnable {
	final VsipManager owner;
	
	DelayedFlagTask(VsipManager manager) {
		owner = manager;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (owner.playing) {
			Message msg = owner.handler.obtainMessage(24585);
			msg.obj = Boolean.TRUE;
			owner.handler.sendMessage(msg);
		}
	}
}
