/*
 * Runs login UI steps on the handler's thread, chosen by msg.what. Code 1 shows the loading dialog
 * and starts the timer, 2 stops the timer and enters the main screen, 3 reports a failure, 4
 * reports a timeout, and 10 only closes the dialog. Codes 3 and 4 set loginState to -1. Any other
 * code is ignored.
 */
package com.sn.shome.app.activity;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.R;
import com.sn.shome.lib.utils.LogUtils;

/**
 * 登录操作管理，作为消息处理机制使用
 */
class LoginHandler extends Handler {
    final Login activity;
    /**
     * 构造函数，初始化登录操作管理
     * @param activity 登录页面
     */
    LoginHandler(Login activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                activity.showLoadingDialog();
                activity.startTimer();
                break;
            case 2:
                activity.stopTimer();
                activity.enterMainActivity();
                break;
            case 3:
                activity.dismissLoadingDialog();
                LogUtils.log(Login.TAG, "ui-login login fail handler");
                activity.loginState = -1;
                activity.stopTimer();
                // Failure text in msg.obj is shown if present, and without it the timeout hint is
                // used.
                if(msg.obj != null){
                    activity.showMessage((String)msg.obj);
                }else{
                    activity.showMessageRes(R.string.login_timeout_hint);
                }
                break;
            // Code 4 is the message LoginTimeoutTask sends to the activity's uiHandler.
            case 4:
                activity.loginState = -1;
                activity.stopTimer();
                activity.dismissLoadingDialog();
                activity.showMessageRes(R.string.login_timeout_hint);
                break;
            case 10:
                activity.dismissLoadingDialog();
                break;
        }
    }
}
