/*
 * TimerTask that, when it fires, posts message 4 to the login activity's uiHandler so the timeout
 * is handled there.
 */
package com.sn.shome.app.activity;

import java.util.TimerTask;

/**
 * 登录超时任务
 */
class LoginTimeoutTask extends TimerTask {
    final Login activity;
    /**
     * 构造函数，初始化登录操作超时管理
     * @param activity 登录页面
     */
    LoginTimeoutTask(Login activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.uiHandler.sendEmptyMessage(4);
    }
}
