/*
 * Deletes the stored file of each DoorBell-type message in the given list. The path comes from
 * FileUtils using the message timestamp. Messages of other types are skipped.
 */
package com.sn.shome.app.activity;

import java.io.File;
import java.util.List;

import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.entity.handler.HandlerType;
import com.sn.shome.lib.utils.FileUtils;

/**
 * 删除可视对讲消息对应的文件
 */
class ChattingDoorBellCleanRunnable implements Runnable {
    final ChattingActivity activity;
    final List items;
    /**
     * 构造函数
     * @param activity 对讲主页面
     * @param items 消息项目
     */
    ChattingDoorBellCleanRunnable(ChattingActivity activity, List items){
        this.activity = activity;
        this.items = items;
    }
    @Override
    public void run() {
        for(Object obj : items){
            // The cast sits outside the try, so an element that is not a MessageItem ends the loop
            // with a ClassCastException.
            MessageItem messageItem = (MessageItem)obj;
            // A failure on one item is printed, and the loop moves on to the next item.
            try {
                if(HandlerType.DoorBell.toString().equals(messageItem.typeName)){
                    File file = new File(FileUtils.getFilePath(activity.getApplicationContext(), messageItem.timestamp));
                    // A missing file is skipped, and the result of delete() is not checked.
                    if(file.exists()){
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
