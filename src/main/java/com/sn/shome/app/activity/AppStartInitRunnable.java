/*
 * When run, casts the activity's Application to VhomeApplication and starts its services, so the
 * app must use that Application class.
 */
package com.sn.shome.app.activity;

import com.sn.shome.lib.ui.VhomeApplication;

/**
 * 应用启动，初始化操作
 */
class AppStartInitRunnable implements Runnable {
    final AppStartActivity activity;
    /**
     * 构造函数，初始化应用启动初始化操作
     * @param activity 应用启动
     */
    AppStartInitRunnable(AppStartActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        ((VhomeApplication) activity.getApplication()).startServices();
    }
}
