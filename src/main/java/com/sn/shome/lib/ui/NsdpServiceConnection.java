/*
 * Receives the NsdpService binding that ServiceActionReceiver requests, stores the bound service
 * on the application and announces it through ServiceEventHub. Disconnection leaves the stored
 * reference in place.
 */
package com.sn.shome.lib.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sn.shome.lib.service.NsdpService;
import com.sn.shome.lib.service.callback.ServiceEventHub;

class NsdpServiceConnection implements ServiceConnection {
    final VhomeApplication app;

    NsdpServiceConnection(VhomeApplication app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of any other type is ignored, so nsdpService keeps its previous value and
        // nothing is dispatched.
        if (service instanceof NsdpService.LocalBinder) {
            NsdpService.LocalBinder binder = (NsdpService.LocalBinder) service;
            app.nsdpService = binder.getService();
            ServiceEventHub.getInstance().dispatchNsdpService(app.nsdpService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

}
