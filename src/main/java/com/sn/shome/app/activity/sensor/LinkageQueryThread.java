package com.sn.shome.app.activity.sensor;

import com.sn.shome.lib.alarm.model.SensorInfo;

/**
 * Asks the gateway for the linkages of the list's sub-device off the UI thread. The answers come
 * back through the list's listener callbacks; a failing return code is shown on the UI thread.
 */
class LinkageQueryThread extends Thread {

	final SensorLinkageList activity;
	/** true also asks for the wired linkages, false only for the wireless ones */
	final boolean queryAll;

	LinkageQueryThread(SensorLinkageList activity, boolean queryAll) {
		this.activity = activity;
		this.queryAll = queryAll;
	}

	@Override
	public void run() {
		report(activity.smartService.queryLinkages(activity.nid, activity.did, activity.subDid, null,
				SensorInfo.ConnectionType.wireless));
		if(queryAll) {
			report(activity.smartService.queryLinkages(activity.nid, activity.did, activity.subDid, null,
					SensorInfo.ConnectionType.wire));
		}
	}

	private void report(final int ret) {
		if(ret != 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showSubmitFailure(ret);
				}
			});
		}
	}
}
