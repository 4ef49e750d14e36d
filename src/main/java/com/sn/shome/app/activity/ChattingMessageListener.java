/*
 * Reacts to a tap in the DateAdapter message list. For a pending entry, it centres the list on
 * that position, records the entry as the activity's selectedItem, and posts it to the activity's
 * handler as message 1.
 */
package com.sn.shome.app.activity;

import android.os.Message;

import com.sn.shome.app.adapter.DateAdapter;
import com.sn.shome.lib.data.model.TimedDeviceRef;

/**
 * 消息列表项目被单击
 */
class ChattingMessageListener implements DateAdapter.OnItemClickListener {
    final ChattingActivity activity;
    /**
     * 构造函数，初始化消息列表项目被单击事件
     * @param activity 对讲主页面
     */
    ChattingMessageListener(ChattingActivity activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(int position, TimedDeviceRef timedDeviceRef) {
        // Only items whose isPending() returns true move the list and are sent on.
        if(timedDeviceRef.isPending()){
            activity.adapter.setCenterPosition(position);
            activity.adapter.notifyDataSetChanged();
            activity.selectedItem = timedDeviceRef;
            // Any queued message 1 is removed first, so only the most recently tapped entry is
            // delivered.
            activity.getHandler().removeMessages(1);
            Message msg = activity.getHandler().obtainMessage(1);
            msg.obj = timedDeviceRef;
            activity.getHandler().sendMessage(msg);
        }
    }
}
