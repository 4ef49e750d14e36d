/*
 * Waits 500 ms on the thread that runs it, then exits the app through ActivityStack.
 */
package com.sn.shome.app.activity;

import com.sn.shome.app.activity2.ActivityStack;

/**
 * 延迟500毫秒后调用ActivityStack的exitApp
 */
class LoginPreconnectRunnable implements Runnable {
    final Login activity;
    /**
     * 构造函数
     * @param activity 登录页面
     */
    LoginPreconnectRunnable(Login activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            Thread thread = new Thread();
            // sleep is static, so this pauses the current thread rather than the unstarted Thread.
            // An interrupt is only printed, and the exit still follows.
            thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ActivityStack.getInstance().exitApp();
    }
}
