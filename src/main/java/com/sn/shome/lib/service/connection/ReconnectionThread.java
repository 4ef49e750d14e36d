/*
 * Loops until the controller reports itself authenticated. Each round waits, then calls
 * controller.connect and checks again. The attempt counter lives in this thread object, so a new
 * thread starts over at 10 s.
 */
package com.sn.shome.lib.service.connection;

import com.sn.shome.lib.connect.XmppManager;
import com.sn.shome.lib.utils.LogUtils;

/**
 * Asks the controller to connect again until it is signed in or the thread is interrupted,
 * waiting 10 s between the first tries, then 60 s, then 300 s.
 */
public class ReconnectionThread extends Thread {
    private static final String TAG = ReconnectionThread.class.getCanonicalName();

    private final XmppManager controller;

    private int attempts = 0;

    public ReconnectionThread(XmppManager controller) {
        this.controller = controller;
    }

    private int waitSeconds() {
        attempts++;
        // Tries 1 to 7 wait 10 s, tries 8 to 13 wait 60 s, and every try from 14 on waits 300 s.
        return attempts > 13 ? 300 : attempts > 7 ? 60 : 10;
    }

    @Override
    public void run() {
        try {
            // The check runs before the first wait, so a controller that is already authenticated
            // ends the thread at once.
            while (!isInterrupted() && !controller.isAuthenticated()) {
                int seconds = waitSeconds();
                LogUtils.debug(TAG, "reconnecting in " + seconds + " s");
                Thread.sleep(seconds * 1000L);
                controller.connect();
            }
        } catch (InterruptedException e) {
            // interrupted once connected
        }
    }
}
