package com.sn.shome.app.activity;

import android.view.View;

/**
 * 发送选中命令的某个取值
 */
class BottomCtrlCmdItemClickListener implements View.OnClickListener {
    final BottomCtrlCmdActivity.TopMenuAdapter adapter;
    final int position;
    /**
     * 构造函数
     * @param adapter 控制命令适配器
     * @param position 列表位置
     */
    BottomCtrlCmdItemClickListener(BottomCtrlCmdActivity.TopMenuAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        // Does nothing until the intent or BottomCtrlCmdItemListener has set commandSet.
        if(adapter.activity.commandSet != null){
            // position indexes commandSet.getIds(), and that element, which must be a
            // String, is sent as the value.
            String id = (String) adapter.activity.commandSet.getIds().get(position);
            if(adapter.activity.smartService != null){
                // The Wi-Fi lock is taken before every send; with no service, the click sends nothing.
                adapter.activity.smartService.acquireWifiLock();
                int result = adapter.activity.smartService.setElemState(
                        adapter.activity.currentName,
                        adapter.activity.currentDescription,
                        adapter.activity.areaId,
                        adapter.activity.type,
                        adapter.activity.epId,
                        adapter.activity.commandSet.getCommand(),
                        id
                );
                adapter.activity.showSubmitFailure(result);
            }
        }
    }
}
