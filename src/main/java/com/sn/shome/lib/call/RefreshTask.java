/*
 * Background job that flushes DeviceManager's device info, then has MediaManager cache its
 * external IP and WAN address.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.database.DeviceManager;

class RefreshTask implements Runnable {
	
	final MediaManager manager;
	
	RefreshTask(MediaManager manager) { this.manager = manager; }
	
	@Override
	public void run() {
		DeviceManager.getInstance(manager.context).flushNmaInfo();
		manager.reportStatus();
	}

}
