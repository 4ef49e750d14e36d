/*
 * Clears the pending SSID and password held on the WifiUtils instance when message code 8193
 * arrives; other codes are ignored.
 */
package com.sn.shome.lib.service.connection;

import android.os.Handler;
import android.os.Message;

class StateResetHandler extends Handler {
	final WifiUtils service;
	
	StateResetHandler(WifiUtils service) {
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 8193:
			service.pendingSsid = null;
			service.pendingPassword = null;
			break;
		}
	}
}
