package com.sn.shome.app.activity.study;

import android.view.View;
import app.remote.codes.RemoteCodes;

final class TimeClickListener implements View.OnClickListener {
    final SimpleAirConditioner activity;

    TimeClickListener(SimpleAirConditioner activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // the Wi-Fi lock is taken first, even when no controller is available.
        SimpleAirConditioner.getService(this.activity).acquireWifiLock();
        RemoteCodes remoteCodes = this.activity.getController();
        // a null controller skips only the time press; triggerSend still runs.
        if (remoteCodes != null) {
            remoteCodes.pressTime();
        }
        SimpleAirConditioner.triggerSend(this.activity);
    }
}
