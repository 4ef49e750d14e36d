/*
 * Opens Login with FLAG_ACTIVITY_CLEAR_TOP, finishes the start screen, and then tells it the
 * launch is complete.
 */
package com.sn.shome.app.activity;

import android.content.Intent;

/**
 * 跳转到登录页面
 */
class AppStartLoginRunnable implements Runnable {
    final AppStartActivity activity;
    /**
     * 构造函数，初始化跳转到登录页面
     * @param activity 应用启动
     */
    AppStartLoginRunnable(AppStartActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        Intent intent = new Intent(activity, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // finish() only schedules teardown, so onLaunchComplete still runs on the same activity
        // object.
        activity.finish();
        activity.onLaunchComplete();
    }
}
