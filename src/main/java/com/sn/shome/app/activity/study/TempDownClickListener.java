package com.sn.shome.app.activity.study;

import android.view.View;
import app.remote.codes.RemoteCodes;

/**
 * The wind-direction key (arcWDLayout): one AFANDIR press.
 */
final class TempDownClickListener implements View.OnClickListener {
    final SimpleAirConditioner activity;

    TempDownClickListener(SimpleAirConditioner activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SimpleAirConditioner.getService(this.activity).acquireWifiLock();
        RemoteCodes remoteCodes = this.activity.getController();
        if (remoteCodes != null) {
            remoteCodes.encodeAirFanDir();
        }
        SimpleAirConditioner.triggerSend(this.activity);
    }
}
