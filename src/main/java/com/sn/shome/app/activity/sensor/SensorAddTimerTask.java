/*
 * Each timer run posts message 253 to the SensorAdd handler, which animates the adding label.
 */
package com.sn.shome.app.activity.sensor;

import java.util.TimerTask;

class SensorAddTimerTask extends TimerTask {

    final SensorAdd activity;

    SensorAddTimerTask(SensorAdd activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sensorAddHandler.sendEmptyMessage(253);
    }

}
