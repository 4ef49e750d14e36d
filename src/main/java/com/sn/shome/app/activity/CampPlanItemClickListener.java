/*
 * Keeps a single selected row in the plan list and turns the clicked position into the activity's
 * selectedIndex.
 */
package com.sn.shome.app.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 方案列表项目被单击
 */
class CampPlanItemClickListener implements AdapterView.OnItemClickListener {
    final CampPlanSaveActivity activity;
    /**
     * 构造函数，初始化方案列表项目被单击事件
     * @param activity 布防方案保存
     */
    CampPlanItemClickListener(CampPlanSaveActivity activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a CampPlanItemHolder tag are ignored, and the previous selection stays in
        // place.
        if(view.getTag()!=null && view.getTag() instanceof CampPlanSaveActivity.CampPlanAdapter.CampPlanItemHolder){
            // The old holder is deselected first so only one row is shown as selected.
            if(activity.selectedHolder!=null){
                activity.selectedHolder.view.setSelected(false);
            }
            activity.selectedHolder = (CampPlanSaveActivity.CampPlanAdapter.CampPlanItemHolder)view.getTag();
            activity.selectedHolder.view.setSelected(true);
            // 前6项直接使用位置，其余位置偏移24
            if(position < 6){
                activity.selectedIndex = position;
            }else{
                // For example, position 5 gives 5 and position 6 gives 30, so indices 6 to 29 are
                // never produced.
                activity.selectedIndex = position + 24;
            }
        }
    }
}
