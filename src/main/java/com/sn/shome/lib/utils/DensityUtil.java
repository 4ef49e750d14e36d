package com.sn.shome.lib.utils;

import android.content.Context;

/**
 * dp to pixels at the context's display density, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
