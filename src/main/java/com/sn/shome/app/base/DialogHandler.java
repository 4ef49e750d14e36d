/*
 * Handler that passes each received message straight to the owning BaseActivity's handleMessage.
 */
package com.sn.shome.app.base;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler {

	final BaseActivity owner;

	DialogHandler(BaseActivity baseActivity) {
		this.owner = baseActivity;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		owner.handleMessage(paramMessage);
	}
}
