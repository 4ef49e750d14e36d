/*
 * Runs on its own thread and passes the device id, URL and version captured during discovery to
 * GatewayManager.notifyDiscovered. It reaches the manager through the DiscoverTask that created
 * it.
 */
package com.sn.shome.lib.gateway;

class NotifyTask implements Runnable {
    final DiscoverTask owner;
    final String deviceId;
    final String url;
    final String version;

    NotifyTask(DiscoverTask owner, String deviceId, String url, String version) {
        this.owner = owner;
        this.deviceId = deviceId;
        this.url = url;
        this.version = version;
    }

    @Override
    public void run() {
        this.owner.manager.notifyDiscovered(this.deviceId, this.url, this.version);
    }
}
