/*
 * Handler that acts only on what == 1, whose obj must be a ChatManager.PendingMessage. It shows
 * that chat's notification, then has ChatCountManager resync the session counts and report the
 * total, in that order.
 */
package com.sn.shome.lib.call;

import android.os.Handler;
import android.os.Message;

class ServiceMessageHandler extends Handler {
	final ChatManager owner;
	
	ServiceMessageHandler (ChatManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// show the pending chat notification and refresh the unread counts
			ChatManager.PendingMessage pm = (ChatManager.PendingMessage)msg.obj;
			owner.showNotification(pm.chatId, pm.message);			
			ChatCountManager.getInstance(owner.context).syncSessionCounts();
			ChatCountManager.getInstance(owner.context).reportTotalCount();
			break;			
		}
	}
}
