/*
 * Handles the timed-refresh button: acquires the Wi-Fi lock, presses timed-refresh on the
 * controller if present, calls triggerSend, and then, only while the timer flag is true, pushes
 * the activity's timeout message back to 5000 ms from this click.
 */
package com.sn.shome.app.activity.study;

import android.view.View;
import app.remote.codes.RemoteCodes;

final class TimedRefreshClickListener implements View.OnClickListener {
    final SimpleAirConditioner activity;

    TimedRefreshClickListener(SimpleAirConditioner activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Taken before the press, even when no controller is available.
        SimpleAirConditioner.getService(this.activity).acquireWifiLock();
        RemoteCodes remoteCodes = this.activity.getController();
        if (remoteCodes != null) {
            remoteCodes.pressTimedRefresh();
        }
        SimpleAirConditioner.triggerSend(this.activity);
        // A null flag means no timer state, so nothing is rescheduled after the send.
        if (this.activity.getTimeRunning() == null) {
            return;
        }
        Boolean timeRunning = this.activity.getTimeRunning();
        // restart the timeout while the timer is running
        if (timeRunning.booleanValue()) {
            // Removing pending messages with the timeout code first means only the one posted next
            // stays queued, so repeated clicks keep moving the deadline instead of stacking
            // timeouts.
            this.activity.getHandler().removeMessages(this.activity.getTimeoutCode());
            this.activity.getHandler().sendEmptyMessageDelayed(this.activity.getTimeoutCode(), 5000);
        }
    }
}
