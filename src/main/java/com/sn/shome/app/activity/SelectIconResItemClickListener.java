/*
 * Turns a tapped icon position into the activity's selectedIndex, iconValue and iconName for the
 * current iconType, then shows the matching drawable in iconPreview.
 */
package com.sn.shome.app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.sn.shome.lib.utils.IconResolver;

/**
 * 选择图标的图标列表项目被单击
 */
class SelectIconResItemClickListener implements AdapterView.OnItemClickListener {
    final SelectIconResActivity activity;
    /**
     * 构造函数，初始化选择图标的图标列表项目被单击这个事件操作
     * @param activity SelectIconResActivity
     */
    SelectIconResItemClickListener(SelectIconResActivity activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Icons are numbered from 1, so position 0 gives index 1.
        activity.selectedIndex = position + 1;
        switch (activity.iconType){
            // Types 2 and 1 use the decimal number, so position 9 gives "10".
            case 2:
                activity.iconValue = String.valueOf(position + 1);
                activity.iconName = IconResolver.getSceneIconName(activity.iconValue);
                break;
            case 1:
                activity.iconValue = String.valueOf(position + 1);
                activity.iconName = IconResolver.getAreaIconName(activity.iconValue);
                break;
            case 3:
                // 类型3使用两位十六进制编号
                activity.iconValue = Integer.toHexString(activity.selectedIndex);
                if (activity.iconValue.length() == 1){
                    activity.iconValue = "0" + activity.iconValue;
                }
                activity.iconName = IconResolver.getElemIconName(activity.iconValue);
                break;
        }
        // For any other iconType, iconValue and iconName keep their earlier values, and that icon
        // is shown again.
        activity.iconPreview.setImageResource(IconResolver.getDrawableId(activity.getApplicationContext(), activity.iconName));
    }
}
