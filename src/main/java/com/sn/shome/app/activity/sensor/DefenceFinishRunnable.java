/*
 * Runnable posted after a successful defence save; it finishes the DialogSensorDefence that the
 * given handler holds.
 */
package com.sn.shome.app.activity.sensor;

class DefenceFinishRunnable implements Runnable {
    final DefenceHandler handler;

    DefenceFinishRunnable(DefenceHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.defence.finish();
    }
}
