/*
 * Handles messages posted by VhomeApplication.scheduleInit: message 0, sent with a 1000 ms delay,
 * creates the shortcut from the application context, and other codes do nothing.
 */
package com.sn.shome.lib.ui;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.lib.utils.ShortcutUtil;

class MainHandler extends Handler {

    final VhomeApplication app;

    MainHandler(VhomeApplication app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 0:
                ShortcutUtil
                        .createShortcut(app.getApplicationContext());
                break;

            default:

                break;
        }
    }
}
