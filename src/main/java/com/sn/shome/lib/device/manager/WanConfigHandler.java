/*
 * Stores the SSID carried in a message's obj into owner.homeWifi; messages whose obj is not a
 * String change nothing. Built with Handler's default constructor, it needs a Looper on the thread
 * that creates it.
 */
package com.sn.shome.lib.device.manager;

import android.os.Handler;
import android.os.Message;

/**
 * DeviceManager's handler: a message carrying an SSID makes it the home network that
 * reconnectHomeWifi goes back to.
 */
class WanConfigHandler extends Handler {
    final DeviceManager owner;

    WanConfigHandler(DeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof String)
            owner.homeWifi = (String) msg.obj;
    }
}
