/*
 * Closes the bottom control-command screen by finishing its activity on any click of the attached
 * view.
 */
package com.sn.shome.app.activity;

import android.view.View;

/**
 * 关闭底部控制菜单
 */
class BottomCtrlCmdCloseListener implements View.OnClickListener {
    final BottomCtrlCmdActivity activity;
    /**
     * 构造函数，初始化关闭底部控制菜单
     * @param activity 底部控制菜单
     */
    BottomCtrlCmdCloseListener(BottomCtrlCmdActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
