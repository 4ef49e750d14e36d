/*
 * Reply packet sent by NotificationListener: it extends d, keeps the listener that built it, and
 * returns null from a().
 */
package com.sn.shome.lib.connection.task;

import org.jivesoftware.smack.c.d;

class NotificationResult extends d {
	final AcceptNotificationTask.NotificationListener listener;

	NotificationResult(AcceptNotificationTask.NotificationListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public String a() {
		return null;
	}
}
