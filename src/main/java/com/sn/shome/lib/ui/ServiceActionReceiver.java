/*
 * Turns four broadcast actions into binding or unbinding SmartService and NsdpService on the
 * application. It uses the application's connection objects, so an unbind names the same binding
 * that the earlier bind created. VhomeApplication registers it in onCreate for exactly these four
 * actions. Each check is separate, and the action string alone picks the branch.
 */
package com.sn.shome.lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.utils.LogUtils;

class ServiceActionReceiver extends BroadcastReceiver {
    final VhomeApplication app;

    ServiceActionReceiver(VhomeApplication app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.sn.shome.lib.ACTION_SMART_SERVICE_START")) {
            LogUtils.info(VhomeApplication.TAG, "vhome-app bind NexucServer");
            Intent i = new Intent(app, SmartService.class);
            // BIND_AUTO_CREATE creates the service if it is not running;
            // SmartServiceConnection.onServiceConnected then stores the service on the app.
            app.bindService(i, app.smartConnection, Context.BIND_AUTO_CREATE);
        }
        if (intent.getAction().equals("com.sn.shome.lib.ACTION_NSDP_SERVICE_START")) {
            LogUtils.info(VhomeApplication.TAG, "vhome-app bind NsdpServer");
            Intent i = new Intent(app, NsdpService.class);
            app.bindService(i, app.nsdpConnection, Context.BIND_AUTO_CREATE);
        }
        if (intent.getAction().equals("com.sn.shome.lib.ACTION_SMART_SERVICE_DESTORY")) {
            LogUtils.info(VhomeApplication.TAG, "vhome-app unbind NexucServer");
            // Android identifies the binding to release by this connection object, so it must be
            // the same instance that was passed to bindService.
            app.unbindService(app.smartConnection);
        }
        if (intent.getAction().equals("com.sn.shome.lib.ACTION_NSDP_SERVICE_DESTORY")) {
            LogUtils.info(VhomeApplication.TAG, "vhome-app unbind NsdpServer");
            app.unbindService(app.nsdpConnection);
        }
    }
}
