/*
 * Sends the launcher's install-shortcut broadcast carrying the app's name, its icon and the intent
 * the shortcut should open; the one-argument form uses the app's own launch screen.
 */
package com.sn.shome.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.sn.shome.lib.Resources2;

/**
 * Puts the app's shortcut on the launcher's home screen (INSTALL_SHORTCUT broadcast); the
 * launcher keeps a single copy.
 */
public class ShortcutUtil {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static void createShortcut(Context context) {
        createShortcut(context, null);
    }

    /** target null opens the app's launcher screen. */
    public static void createShortcut(Context context, Intent target) {
        if (target == null) {
            // getLaunchIntentForPackage gives the package's main launcher activity, or null when
            // it has none; then nothing is sent.
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (target == null) {
                return;
            }
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        // The label shown under the icon is the app_name string, read in the current locale.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(Resources2.Strings.app_name));
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, Resources2.Drawables.ic_launcher));
        // The broadcast returns no result, so the caller cannot tell whether the launcher added
        // the icon.
        context.sendBroadcast(shortcut);
    }
}
