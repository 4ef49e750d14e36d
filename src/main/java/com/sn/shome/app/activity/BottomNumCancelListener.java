/*
 * Cancels the number-edit screen, setting RESULT_CANCELED before finishing so the caller receives
 * a cancel result.
 */
package com.sn.shome.app.activity;

import android.app.Activity;
import android.view.View;

/**
 * 取消按钮被单击
 */
class BottomNumCancelListener implements View.OnClickListener {
    final BottomNumActivity activity;
    /**
     * 构造函数，初始化取消按钮被单击事件
     * @param activity 数字编辑
     */
    BottomNumCancelListener(BottomNumActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
