/*
 * Captures the owner, device id, type and host at construction. When run, it hands them to
 * DiscoveryManager.fetchDeviceAlarm with a null first argument and the type boxed as an Integer.
 * The task itself returns nothing.
 */
package com.sn.shome.lib.device.manager;

import com.sn.shome.lib.discovery.DiscoveryManager;

/**
 * Started by DeviceManager.startGwThread: asks the gateway at host for the device list of the
 * given type, the same request requestDiscoveredList sends. The result reaches the listeners.
 */
class QueryNotifyTask implements Runnable {
    final DeviceManager owner;
    final String did;
    final int type;
    final String host;

    QueryNotifyTask(DeviceManager owner, String did, int type, String host) {
        this.owner = owner;
        this.did = did;
        this.type = type;
        this.host = host;
    }

    @Override
    public void run() {
        DiscoveryManager.getInstance(owner.context).fetchDeviceAlarm(null, did, host, Integer.valueOf(type));
    }
}
