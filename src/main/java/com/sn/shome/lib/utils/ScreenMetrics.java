/*
 * Keeps display density and screen size in static fields and converts dp to pixels and to page
 * heights from them. initDisplayMetrics must run before dpToPx(float); until then density is 0 and
 * every conversion gives 0. Screen width and height are read from the first activity passed and
 * cached for the process, with -1 meaning not read yet.
 */
package com.sn.shome.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    private static final String className = ScreenMetrics.class
            .getCanonicalName();

    private static float density = 0;

    private static float scaledDensity = 0;

    private static int cachedValue = -1;

    private static DisplayMetrics displayMetrics;

    private static int screenHeight = -1;

    private static int screenWidth = -1;

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (density * dp + 0.5f);
    }

    /** The same at the context's display density, read first. */
    public static int dpToPx(Context context, float dp) {
        initDisplayMetrics(context);
        return dpToPx(dp);
    }

    public static int getScreenHeight(Activity activity) {
        if (screenHeight >= 0) {
            return screenHeight;
        } else {
            screenHeight = activity.getWindowManager().getDefaultDisplay()
                    .getHeight();

            return screenHeight;
        }
    }

    public static int getScreenWidth(Activity activity) {
        if (screenWidth >= 0) {
            return screenWidth;
        } else {
            screenWidth = activity.getWindowManager().getDefaultDisplay()
                    .getWidth();

            return screenWidth;
        }
    }

    public static void initDisplayMetrics(Context context) {
        displayMetrics = new DisplayMetrics();

        displayMetrics = context.getResources().getDisplayMetrics();

        density = displayMetrics.density;
        scaledDensity = displayMetrics.scaledDensity;

        LogUtils.info(className, "dmDensity:" + density + ";scaledDensity:"
                + scaledDensity);

    }

    public static int getHomePageHeight(Activity activity) {
        return getScaledPageHeight(activity, PageSize.HomePage);
    }

    /**
     * Takes the page's fraction of the screen height and raises it to the page's minimum in dp.
     * Example at density 2: a 1280 screen gives 0.45*1280 = 576, above the 500px floor; an 800
     * screen gives 360, so 500 is returned.
     */
    public static int getScaledPageHeight(Activity activity, PageSize pageSize) {
        int pageHeight = (int) (getScreenHeight(activity) * pageSize.getRatio());

        int minHeight = dpToPx(pageSize.getMinSize());

        if (pageHeight <= 0 || minHeight > pageHeight) {
            return minHeight;
        }

        return pageHeight;
    }

    public enum PageSize {
        /**
         * Each constant pairs a fraction of screen height with a minimum height in dp.
         */
        HomePage(0.45f, 250), SubPage(0.38f, 200);

        private final float ratio;

        private final int minSize;

        PageSize(float ratio, int minSize) {
            this.ratio = ratio;
            this.minSize = minSize;
        }

        public float getRatio() {
            return ratio;
        }

        public int getMinSize() {
            return minSize;
        }
    }
}
