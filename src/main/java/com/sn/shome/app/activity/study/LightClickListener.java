/*
 * Handles the light button: calls acquireWifiLock on the activity's service, presses light on the
 * activity's controller if there is one, then calls triggerSend.
 */
package com.sn.shome.app.activity.study;

import android.view.View;
import app.remote.codes.RemoteCodes;

final class LightClickListener implements View.OnClickListener {
    /**
     * The owning screen, which every call in onClick goes through.
     */
    final SimpleAirConditioner activity;

    LightClickListener(SimpleAirConditioner activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // the Wi-Fi lock is taken first, even when no controller is available.
        SimpleAirConditioner.getService(this.activity).acquireWifiLock();
        RemoteCodes remoteCodes = this.activity.getController();
        if (remoteCodes != null) {
            remoteCodes.pressLight();
        }
        // Called even when getController returned null, so triggerSend runs with no new key press.
        SimpleAirConditioner.triggerSend(this.activity);
    }
}
