package com.sn.shome.lib.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.PrefsUtils;

/**
 * Handles keep-alive messages: what 2 sends a ping, what 1 resets state and reconnects, and other
 * codes are ignored. It runs on the main Looper, whichever thread makes the manager first (the
 * NSDP search thread can, before SmartService starts).
 */
class KeepAliveHandler extends Handler {

    final XmppManager manager;

    KeepAliveHandler(XmppManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        // send a ping when logged in and the network is up
        case 2: {
            // When not logged in, no ping is sent. loggedIn is reloaded from LOGIN_STATUS (default
            // false), so a later message can ping.
            if (!manager.loggedIn) {
                LogUtils.debug(XmppManager.TAG, "keep alive not send ping, not login. ");
                manager.loggedIn = PrefsUtils.getPreferences("nexuc_preferences")
                        .getBoolean("LOGIN_STATUS", false);
            } else {
                ConnectivityManager cm = (ConnectivityManager) manager.smartService
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo i = cm.getActiveNetworkInfo();
                // With no active network the ping is skipped with only a warning.
                if (i == null || !i.isConnected()) {
                    LogUtils.warning(XmppManager.TAG, "ping network disabled");
                } else {
                    LogUtils.warning(XmppManager.TAG, "start ping...");
                    XmppManager.instance.startRegister();
                }
            
            }

        }
            break;
        // pings from the server stopped: reset state and reconnect
        case 1:
            LogUtils.warning(XmppManager.TAG, "pings from server is stopped.");
            NetworkEvents events = NetworkEvents.getInstance();
            // State is reset before the error is reported and reconnection starts.
            manager.smartService.resetConnectionState();

            events.notifyError(null);
            XmppManager.instance.startReconnection();
            break;
        }
    }
}
