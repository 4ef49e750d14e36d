/*
 * Counts taps on the login screen's IP label and opens ServerAddress once the count passes 5.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.view.View;

import com.sn.shome.lib.utils.LogUtils;

/**
 * 登录页IP单击，连续单击超过5次打开服务地址设置
 */
class LoginIpClickListener implements View.OnClickListener {
    final Login activity;
    /**
     * 构造函数
     * @param activity 登录页面
     */
    LoginIpClickListener(Login activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.ipClickCount++;
        LogUtils.log(Login.TAG, "Ip Click" + activity.ipClickCount);
        // The count goes back to 0 when the screen opens, so the sixth tap in a row opens it.
        // LoginIpResetRunnable also clears this shared count every 5 seconds.
        if(activity.ipClickCount > 5){
            activity.ipClickCount = 0;
            Intent intent = new Intent(activity.getApplicationContext(), ServerAddress.class);
            activity.startActivity(intent);
        }
    }
}
