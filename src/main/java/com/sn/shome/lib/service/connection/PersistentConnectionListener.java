/*
 * Turns the connection's two close callbacks into app actions. An orderly close only tells the
 * NetworkEvents listeners of an error with no message. A close on error only logs and asks the
 * controller to start reconnecting. So no reconnection follows an orderly close.
 */
package com.sn.shome.lib.service.connection;

import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.service.callback.NetworkEvents;
import com.sn.shome.lib.utils.LogUtils;

import org.jivesoftware.smack.g_2;

/**
 * Watches the XMPP connection: a close is reported to the connection listeners, and when it
 * closes on an error the reconnection thread starts.
 */
public class PersistentConnectionListener implements g_2 {
    private static final String TAG = PersistentConnectionListener.class.getCanonicalName();

    private final XmppManager controller;

    public PersistentConnectionListener(XmppManager controller) {
        this.controller = controller;
    }

    @Override
    public void connectionClosed() {
        LogUtils.debug(TAG, "connection closed");
        // the screens that wait on a closed connection (ServerAddress) hear of it as a failure
        NetworkEvents.getInstance().notifyError(null);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogUtils.error(TAG, "connection closed on error: " + e);
        controller.startReconnection();
    }
}
