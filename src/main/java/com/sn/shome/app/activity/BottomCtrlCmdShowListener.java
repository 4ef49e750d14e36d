/*
 * Returns the bottom control menu from the value sub-list to the full command list: it clears
 * visibleFlag, shows topLayout and hides subLayout. commandSet and subRecords keep their contents.
 */
package com.sn.shome.app.activity;

import android.view.View;

/**
 * 显示所有的控制命令
 */
class BottomCtrlCmdShowListener implements View.OnClickListener {
    final BottomCtrlCmdActivity activity;
    /**
     * 构造函数，初始化显示所有的控制命令
     * @param activity 底部控制菜单
     */
    BottomCtrlCmdShowListener(BottomCtrlCmdActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.visibleFlag = false;
        activity.topLayout.setVisibility(View.VISIBLE);
        activity.subLayout.setVisibility(View.GONE);
    }
}
