/*
 * Runs cleanup on a background thread when the stored version moves from oldVersion to newVersion.
 * Each threshold check removes one directory, and the checks are cumulative: oldVersion 20 passes
 * both and clears both directories, while 25 clears only app_webview. A failed delete is printed
 * and does not stop the later step.
 */
package com.sn.shome.lib.service.connection;

import android.content.Context;

import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;

public class DbUpgradeThread extends Thread {

	private static final String TAG = DbUpgradeThread.class.getCanonicalName();
	private Context context;
	private int oldVersion;
	private int newVersion;

	public DbUpgradeThread(Context context, int oldVersion, int newVersion) {
		super();
		this.context = context;
		this.oldVersion = oldVersion;
		this.newVersion = newVersion;
	}

	@Override
	public void run() {
		LogUtils.info(TAG, "DB updata : DB update oldVersion : " + oldVersion + "  newVersion : " + newVersion);
		// Only oldVersion drives the checks; newVersion is only logged.
		if (oldVersion < 22) {
			File cacheDir = FileUtils.getDirectory(context, "Cache", null, false);
			if (cacheDir.exists() && cacheDir.isDirectory()) {
				try {
					FileUtils.deleteDirectory(cacheDir.getAbsolutePath());
					LogUtils.info(TAG, "DB updata : Delete File Dir : " + cacheDir.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (oldVersion < 28) {
			// Resolved in the parent of getFilesDir(), next to the files directory rather than
			// inside it.
			File webviewCacheDir = new File(context.getFilesDir().getParent(), "app_webview");
			if (webviewCacheDir.exists() && webviewCacheDir.isDirectory()) {
				try {
					FileUtils.deleteDirectory(webviewCacheDir.getAbsolutePath());
					LogUtils.info(TAG, "DB updata : Delete File Dir : " + webviewCacheDir.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The constructor gives no Runnable, so Thread.run adds nothing after the cleanup.
		super.run();
	}

}
