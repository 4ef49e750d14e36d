/*
 * Runnable that starts NsdpService with an intent limited to the controller's package, printing
 * any exception instead of letting it end the thread.
 */
package com.sn.shome.lib.service;

import android.content.Intent;

class StartNsdpTask implements Runnable {
	
	final ServiceController controller;
	
	StartNsdpTask(ServiceController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		try {
			final Intent intent = NsdpService.createServiceIntent();

			intent.setPackage(controller.context.getPackageName());
			controller.context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
