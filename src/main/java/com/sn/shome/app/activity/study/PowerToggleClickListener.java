/*
 * Toggles power from the activity's last known air state: after acquiring the Wi-Fi lock it
 * returns early while the timer flag is true, otherwise sends turnOn when the state reads
 * POWER_OFF and turnOff in every other case. triggerSend follows either branch.
 */
package com.sn.shome.app.activity.study;

import android.view.View;
import app.aircontrol.AirConditionerController;
import app.remote.codes.RemoteCodes;

final class PowerToggleClickListener implements View.OnClickListener {
    final SimpleAirConditioner activity;

    PowerToggleClickListener(SimpleAirConditioner activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // the Wi-Fi lock is taken even when the toggle is then ignored.
        SimpleAirConditioner.getService(this.activity).acquireWifiLock();
        // ignored while the timer is running
        if (this.activity.getTimeRunning() != null) {
            // Read a second time after the null check, so unboxing here cannot see null; a null
            // flag counts as not running.
            Boolean timeRunning = this.activity.getTimeRunning();
            if (timeRunning.booleanValue()) {
                return;
            }
        }
        AirConditionerController airState = this.activity.getAirState();
        // A null airState gives null, which is not POWER_OFF, so an unknown state takes the
        // turnOff branch.
        if ((airState != null ? airState.getPower() : null) == AirConditionerController.PowerState.POWER_OFF) {
            RemoteCodes remoteCodes = this.activity.getController();
            if (remoteCodes != null) {
                remoteCodes.turnOn();
            }
        } else {
            RemoteCodes remoteCodes2 = this.activity.getController();
            if (remoteCodes2 != null) {
                remoteCodes2.turnOff();
            }
        }
        // Reached only when the timer check did not return, and runs whether or not a controller
        // existed.
        SimpleAirConditioner.triggerSend(this.activity);
    }
}
