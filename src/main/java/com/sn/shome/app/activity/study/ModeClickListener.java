/*
 * Handles the mode button: calls acquireWifiLock on the activity's service, presses mode on the
 * activity's controller if there is one, then calls triggerSend.
 */
package com.sn.shome.app.activity.study;

import android.view.View;
import app.remote.codes.RemoteCodes;

final class ModeClickListener implements View.OnClickListener {
    /**
     * The owning screen, which every call in onClick goes through.
     */
    final SimpleAirConditioner activity;

    ModeClickListener(SimpleAirConditioner activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // the Wi-Fi lock is taken first, even when no controller is available.
        SimpleAirConditioner.getService(this.activity).acquireWifiLock();
        RemoteCodes remoteCodes = this.activity.getController();
        if (remoteCodes != null) {
            remoteCodes.pressMode();
        }
        // Called even when getController returned null, so triggerSend runs with no new key press.
        SimpleAirConditioner.triggerSend(this.activity);
    }
}
