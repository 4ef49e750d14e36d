/*
 * Click listener whose onClick does nothing. It keeps the activity reference but never uses it.
 */
package com.sn.shome.app.activity;

import android.view.View;

/**
 * 软件版本页面的单击事件，不做任何处理
 */
class SoftVersionClickListener implements View.OnClickListener {
    final SoftVersionActivity activity;
    /**
     * 构造函数
     * @param activity 软件版本
     */
    SoftVersionClickListener(SoftVersionActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
    }
}
