/*
 * Runnable that creates .nomedia marker files, which the Android media scanner honours, in the app
 * root and in its Cover folder.
 */
package com.sn.shome.lib.call;

import com.sn.shome.lib.utils.FileUtils;
import java.io.IOException;

class NoMediaTask implements Runnable {

	/** 媒体库管理对象 */
	final MediaManager manager;

	NoMediaTask(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// ".nomedia"
		try {
			FileUtils.createRootFile(manager.context, ".nomedia", true);
			FileUtils.createFileInDir(manager.context, "Cover", ".nomedia");
		} catch (IOException e1) {
			// The Cover call is skipped if the root call throws.
			e1.printStackTrace();
		}
	}
}
