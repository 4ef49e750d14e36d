/*
 * Handler for a SensorRename screen. Code 254 closes the progress dialog and shows the String in
 * msg.obj, code 255 closes the dialog and finishes the activity, and other codes are ignored.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Handler;
import android.os.Message;

class RenameHandler extends Handler {

    final SensorRename activity;

    RenameHandler(SensorRename activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 254:
                activity.dismissProgressDialog();
                // msg.obj must be a String, or the cast throws.
                activity.showMessage((String) msg.obj);
                break;
            case 255:
                activity.dismissProgressDialog();
                activity.finish();
                break;
        }
    }
}
