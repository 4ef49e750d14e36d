/*
 * Leaves nothing running: each start posts an empty foreground notification, removes it, stops the
 * service and asks not to be restarted.
 */
package com.sn.shome.lib.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SmartService with the id of its foreground notification (extra "id"): it posts a
 * notification under the same id, takes it away again and stops itself.
 */
public class SmartServiceBak extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra falls back to startId.
		int id = intent != null ? intent.getIntExtra("id", startId) : startId;
		startForeground(id, new Notification());
		stopForeground(true);
		stopSelf();
		return START_NOT_STICKY;
	}
}
