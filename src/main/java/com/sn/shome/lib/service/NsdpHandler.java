/*
 * Keeps a reference to its NsdpService and passes every message to Handler's default handling.
 */
package com.sn.shome.lib.service;

import android.os.Handler;
import android.os.Message;

class NsdpHandler extends Handler {
	
	final NsdpService service;

	NsdpHandler(NsdpService service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
