/*
 * Reacts to the outcome of saving a DialogSensorDefence, on the handler's thread. Code 0 dismisses
 * the saving dialog and finishes the dialog 300 ms later. Code 1 does the same but first shows the
 * String in obj as a message. Any other code is ignored.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Handler;
import android.os.Message;

class DefenceHandler extends Handler {
    final DialogSensorDefence defence;

    DefenceHandler(DialogSensorDefence defence) {
        this.defence = defence;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                defence.dismissSavingDialog();
                defence.defenceHandler.postDelayed(new DefenceFinishRunnable(this), 300);
                break;
            case 1:
                defence.dismissSavingDialog();
                defence.showMessage((String) msg.obj);
                defence.defenceHandler.postDelayed(new DefenceFinishOnFailRunnable(this), 300);
                break;
            default:
                break;
        }
    }

}
