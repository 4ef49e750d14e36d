/*
 * Switches the activity's passwordEdit between plain and masked text each time a compound button
 * changes state, writing straight to the field of the activity it holds.
 */
package com.sn.shome.app.activity;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * 切换密码输入框的明文/密文显示
 */
class APManagerPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final APManagerActivity activity;
    /**
     * 构造函数，初始化密码显示切换事件
     * @param activity AP管理
     */
    APManagerPasswordToggleListener(APManagerActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            activity.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else {
            // Unchecked restores masking by ORing the text class with the password variation.
            activity.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
