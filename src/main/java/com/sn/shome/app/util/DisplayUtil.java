/*
 * Reads the default display's width in pixels through the window manager.
 */
package com.sn.shome.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {
	public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        // The width follows the current orientation of the display.
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
