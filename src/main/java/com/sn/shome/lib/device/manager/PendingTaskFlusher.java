/*
 * Wraps owner.retrySearch in a Runnable so it runs on whatever thread executes it; it keeps no
 * state of its own.
 */
package com.sn.shome.lib.device.manager;

/**
 * Started by DeviceManager.startSearch: runs an NSDP search off the caller's thread, within the
 * retry budget set before.
 */
class PendingTaskFlusher implements Runnable {
    final DeviceManager owner;

    PendingTaskFlusher(DeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.retrySearch();
    }
}
