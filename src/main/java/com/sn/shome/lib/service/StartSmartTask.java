/*
 * Runnable that starts SmartService with an intent limited to the controller's package, printing
 * any exception instead of letting it end the running thread.
 */
package com.sn.shome.lib.service;

import android.content.Intent;

class StartSmartTask implements Runnable {
	
	final ServiceController controller;
	
	StartSmartTask(ServiceController controller) {
		this.controller = controller;
	}
	
	@Override
	public void run() {
		try {
			final Intent intent = SmartService.createServiceIntent();

			intent.setPackage(controller.context.getPackageName());
			controller.context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
