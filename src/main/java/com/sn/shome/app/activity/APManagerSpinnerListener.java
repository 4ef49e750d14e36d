/*
 * Stores the chosen security-type position on the activity and shows or hides its passwordRow to
 * match. The first item hides the row and any other item shows it.
 */
package com.sn.shome.app.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 安全类型选择框项目选择，第一项时隐藏密码行
 */
class APManagerSpinnerListener implements AdapterView.OnItemSelectedListener {
    final APManagerActivity activity;
    /**
     * 构造函数，初始化安全类型选择框项目选择事件
     * @param activity AP管理
     */
    APManagerSpinnerListener(APManagerActivity activity){
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is saved before the test so the activity can read the chosen type later.
        // GONE also frees the row's space, while VISIBLE brings it back.
        activity.selectedPosition = position;
        if(activity.selectedPosition==0){
            activity.passwordRow.setVisibility(View.GONE);
        }else{
            activity.passwordRow.setVisibility(View.VISIBLE);
        }
    }
    /**
     * When nothing is selected, selectedPosition and the row's visibility keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
