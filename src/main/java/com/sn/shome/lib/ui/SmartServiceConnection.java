/*
 * Receives the SmartService binding, stores the service on the application so that getSmartService
 * and stopServices can reach it, and dispatches it through ServiceEventHub to listeners. Both
 * connect and disconnect are logged and traced. Disconnection does not clear the stored reference.
 */
package com.sn.shome.lib.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sn.debug.DebugTracer;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ServiceEventHub;
import com.sn.shome.lib.utils.LogUtils;

class SmartServiceConnection implements ServiceConnection {
    final VhomeApplication app;
    SmartServiceConnection(VhomeApplication app) {
        this.app = app;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only a SmartService.LocalBinder is accepted; any other binder leaves smartService
        // unchanged and skips the dispatch and logging.
        if (service instanceof SmartService.LocalBinder) {
            SmartService.LocalBinder binder = (SmartService.LocalBinder) service;
            app.smartService = binder.getService();
            ServiceEventHub.getInstance().dispatchSmartService(app.smartService);

            LogUtils.info(VhomeApplication.TAG, "vhome-app onServiceConnected:" + name);
            DebugTracer.getInstance().log(VhomeApplication.TAG,"@@@@@@@@@    application onServiceConnected mNexucService=======");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.info(VhomeApplication.TAG, "vhome-app onServiceDisconnected:" + name);
        DebugTracer.getInstance().log(VhomeApplication.TAG,"@@@@@@@@@    application onServiceDisconnected mNexucService=======");
    }

}
