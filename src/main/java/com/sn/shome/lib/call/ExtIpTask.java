/*
 * Runs on a thread started by MediaManager.onNameChanged: it records the given address as the
 * manager's external IP, then reinitialises DeviceManager's device info by comparing against the
 * values MediaManager.reportStatus cached.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.service.connection.WifiUtils;
import com.sn.shome.lib.database.ConditionStore;
import com.sn.shome.lib.database.DeviceManager;

class ExtIpTask implements Runnable {

	final MediaManager manager;

	final String url;

	ExtIpTask(MediaManager manager, String url) {
		this.manager = manager;
		this.url = url;
	}

	@Override
	public void run() {
		if (this.url != null) {
			manager.extIp = url;
			/**
			 * 获取缓存的外网ip
			 */
			ConditionStore store = new ConditionStore(manager.context);
			String conditions = store.loadData6();
			String conditions2 = store.loadData7();
			String wan = WifiUtils.getInstance(manager.context).getIpAddress2();
			// initNmaInfo(false) runs only when the helper returns false (both WAN values null, or
			// a cached WAN that differs from the current one) and url equals the cached external
			// IP.
			if (!manager.equalsIgnoreCaseNullSafe(conditions2, wan) && url.equalsIgnoreCase(conditions)) {
				DeviceManager.getInstance(manager.context).initNmaInfo(false);
			} else {
				DeviceManager.getInstance(manager.context).initNmaInfo(true);
			}
		}
	}

}
