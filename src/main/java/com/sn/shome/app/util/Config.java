package com.sn.shome.app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.sn.shome.R;
import com.sn.shome.lib.ui.VhomeApplication;

/**
 * 屏幕及应用信息
 */
public class Config {

	/**
	 * 屏幕宽高(像素): {width, height}
	 */
	public static int[] getScreenSize() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * 应用名称
	 */
	public static String getAppName() {
		return VhomeApplication.getInstance().getString(R.string.app_name);
	}
}
