package com.sn.shome.lib.service.connection;

import android.content.Context;

import com.sn.shome.lib.utils.FileUtil;
import com.sn.shome.lib.utils.LogUtil;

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
		LogUtil.info(TAG, "DB updata : DB update oldVersion : " + oldVersion + "  newVersion : " + newVersion);
		if (oldVersion < 22) {
			File cacheDir = FileUtil.getDirectory(context, "Cache", null, false);
			if (cacheDir.exists() && cacheDir.isDirectory()) {
				try {
					FileUtil.deleteDirectory(cacheDir.getAbsolutePath());
					LogUtil.info(TAG, "DB updata : Delete File Dir : " + cacheDir.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (oldVersion < 28) {
			File webviewCacheDir = new File(context.getFilesDir().getParent(), "app_webview");
			if (webviewCacheDir.exists() && webviewCacheDir.isDirectory()) {
				try {
					FileUtil.deleteDirectory(webviewCacheDir.getAbsolutePath());
					LogUtil.info(TAG, "DB updata : Delete File Dir : " + webviewCacheDir.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.run();
	}

}
