/*
 * Opens private SharedPreferences files by name through the context given to setContext, which
 * must be called before getPreferences.
 */
package com.sn.shome.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    private static Context appContext;

    public static SharedPreferences getPreferences(String prefsName) {
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
