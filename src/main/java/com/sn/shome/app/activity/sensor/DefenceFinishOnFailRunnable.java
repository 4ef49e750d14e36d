/*
 * Runnable posted after a failed defence save; it finishes the DialogSensorDefence that the given
 * handler holds.
 */
package com.sn.shome.app.activity.sensor;

class DefenceFinishOnFailRunnable implements Runnable {
    final DefenceHandler handler;

    DefenceFinishOnFailRunnable(DefenceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.defence.finish();
    }
}
