/*
 * Fetches the smart service from the VhomeApplication and stores it on the start activity.
 */
package com.sn.shome.app.activity;

import com.sn.shome.lib.ui.VhomeApplication;

/**
 * 应用启动，获取服务
 */
class AppStartLoadRunnable implements Runnable {
    final AppStartActivity activity;
    /**
     * 构造函数，初始化应用启动获取服务
     * @param activity 应用启动
     */
    AppStartLoadRunnable(AppStartActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        // The lookup runs only while the field is null, so a later run keeps the reference already
        // stored.
        if(activity.smartService == null) {
            activity.smartService = ((VhomeApplication) activity.getApplication()).getSmartService();
        }
    }
}
