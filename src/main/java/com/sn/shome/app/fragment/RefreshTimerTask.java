/*
 * On each timer tick, posts message 249 to the fragment's handler, which handles it on its own
 * thread.
 */
package com.sn.shome.app.fragment;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final HomeFragment fragment;

    RefreshTimerTask(HomeFragment _home) {
        fragment = _home;
    }

    @Override
    public void run() {
        fragment.handler.sendEmptyMessage(249);
    }

}
