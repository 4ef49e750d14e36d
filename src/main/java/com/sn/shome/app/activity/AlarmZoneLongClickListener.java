/*
 * Long-press listener for the alarm-zone list that takes no action and never touches the activity
 * it holds.
 */
package com.sn.shome.app.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防区管理列表项目长点击监听
 */
class AlarmZoneLongClickListener implements AdapterView.OnItemLongClickListener {
    final AlarmZoneActivity activity;
    /**
     * 构造函数，初始化防区管理列表项目长点击事件
     * @param activity 防区管理
     */
    AlarmZoneLongClickListener(AlarmZoneActivity activity){
        this.activity = activity;
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false reports the long press as not consumed.
        return false;
    }
}
