package com.sn.shome.app.activity.study;

import android.view.View;
import app.remote.codes.RemoteCodes;

/**
 * The swing key (arcSWLayout): one MFANDIR press.
 */
final class BladeIndexClickListener implements View.OnClickListener {
    final SimpleAirConditioner activity;

    BladeIndexClickListener(SimpleAirConditioner activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SimpleAirConditioner.getService(this.activity).acquireWifiLock();
        RemoteCodes remoteCodes = this.activity.getController();
        if (remoteCodes != null) {
            remoteCodes.encodeFanSwing();
        }
        SimpleAirConditioner.triggerSend(this.activity);
    }
}
