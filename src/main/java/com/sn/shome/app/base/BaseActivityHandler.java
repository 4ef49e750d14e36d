/*
 * Forwards every message it receives to the owning BaseActivity2's handleMessage, on the handler's
 * thread.
 */
package com.sn.shome.app.base;

import android.os.Handler;
import android.os.Message;

class BaseActivityHandler extends Handler {

	final BaseActivity2 owner;

	BaseActivityHandler(BaseActivity2 baseActivity) {
		this.owner = baseActivity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		owner.handleMessage(paramMessage);
	}
}
