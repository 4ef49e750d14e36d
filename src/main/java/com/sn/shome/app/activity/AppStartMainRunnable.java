/*
 * Opens Main2Activity with FLAG_ACTIVITY_CLEAR_TOP and finishes the start screen. It then
 * refreshes DesCrypto's encryption state and reports the launch as complete.
 */
package com.sn.shome.app.activity;

import android.content.Intent;

import com.sn.shome.lib.service.connection.DesCrypto;

/**
 * 跳转到应用主页
 */
class AppStartMainRunnable implements Runnable {
    final AppStartActivity activity;
    /**
     * 构造函数，初始化跳转到应用主页
     * @param activity 应用启动
     */
    AppStartMainRunnable(AppStartActivity activity){
        this.activity = activity;
    }



    @Override
    public void run() {
        Intent intent = new Intent(activity, Main2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        // Runs after finish() and before onLaunchComplete, and is given the application context
        // rather than the finishing activity.
        DesCrypto.refreshEncryptionState(activity.getApplicationContext());
        activity.onLaunchComplete();
    }
}
