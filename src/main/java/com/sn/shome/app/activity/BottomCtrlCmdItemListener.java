/*
 * Handles a click on one command row of the bottom control menu, using the CommandSet at this
 * listener's fixed position in the activity's records. A set with several values swaps the top
 * list for the value sub-list and stores itself in commandSet for the sub-list's clicks. A
 * single-valued range set opens RangValueSettingActivity. Any other single value is sent through
 * smartService.setElemState, and the result goes to showSubmitFailure. The activity's lists,
 * adapters and layouts are shared state and are written directly.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.ControlTypes;

/**
 * 控制命令项目被单击：多个取值时显示子列表，范围类型打开设置页，否则直接发送
 */
class BottomCtrlCmdItemListener implements View.OnClickListener {
    final BottomCtrlCmdActivity.SubMenuAdapter adapter;
    final int position;
    /**
     * 构造函数
     * @param adapter 控制命令适配器
     * @param position 列表位置
     */
    BottomCtrlCmdItemListener(BottomCtrlCmdActivity.SubMenuAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        // The position was captured when the row was bound, so the bounds check ignores a click
        // whose index is no longer inside records.
        if(position >= 0 && position < adapter.activity.records.size()){
            CommandSet commandSet = (CommandSet) adapter.activity.records.get(position);
            // More than one value opens the sub-list built from getNames(). Its clicks read
            // getIds() at the same position, so the two lists must stay in the same order.
            if(commandSet.getIds().size() > 1){
                // visibleFlag true marks the sub-list as shown, and BottomCtrlCmdShowListener sets
                // it back to false when returning to the top list.
                adapter.activity.visibleFlag = true;
                adapter.activity.commandSet = commandSet;
                adapter.activity.topLayout.setVisibility(View.GONE);
                adapter.activity.subLayout.setVisibility(View.VISIBLE);
                // Clearing before addAll replaces the previous set's names instead of appending to
                // them.
                adapter.activity.subRecords.clear();
                adapter.activity.subRecords.addAll(commandSet.getNames());
                adapter.activity.subAdapter.notifyDataSetChanged();
                adapter.activity.subBack.setVisibility(View.VISIBLE);
            }else{
                if(adapter.activity.smartService != null)
                {
                    // The Wi-Fi lock is taken for both the range and the direct branch. While
                    // smartService is null, a single-valued click does nothing.
                    adapter.activity.smartService.acquireWifiLock();
                    // getControlType is null-checked first, so a set without a type falls through
                    // to a direct send.
                    if(commandSet.getControlType()!=null && commandSet.getControlType().equals(ControlTypes.ControlType.range.getCode())){
                        Intent rangeController = new Intent(adapter.activity.getApplicationContext(), RangValueSettingActivity.class);
                        rangeController.putExtra(IntentKey.record.getKeyName(), commandSet);
                        // The set, its current value from lookupState, and the area and type each
                        // travel under their IntentKey names.
                        rangeController.putExtra(IntentKey.value.getKeyName(), adapter.activity.lookupState(commandSet));
                        rangeController.putExtra(IntentKey.areaId.getKeyName(), adapter.activity.areaId);
                        rangeController.putExtra(IntentKey.type.getKeyName(), adapter.activity.type);
                        adapter.activity.startActivity(rangeController);
                    }else{
                        // The set's own command and getValue() are sent, addressed by the
                        // activity's current name, description, area, type and endpoint.
                        int result = adapter.activity.smartService.setElemState(
                                adapter.activity.currentName,
                                adapter.activity.currentDescription,
                                adapter.activity.areaId,
                                adapter.activity.type,
                                adapter.activity.epId,
                                commandSet.getCommand(),
                                commandSet.getValue()
                        );
                        adapter.activity.showSubmitFailure(result);
                    }
                }
            }
        }
    }
}
