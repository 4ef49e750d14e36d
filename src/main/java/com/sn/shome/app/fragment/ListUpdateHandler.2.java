package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 列表数据刷新的Handler
 */
class ListUpdateHandler extends Handler {

    /**
     * The handler runs on the thread whose Looper was current when it was constructed, so
     * updateItems is called there.
     */
    final DeviceListFragment listener;

    ListUpdateHandler(DeviceListFragment listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Only what 255 is acted on, and a message without an object is dropped.
            case 255:
                if (msg.obj != null) {
                    final List items = (List) msg.obj;
                    listener.updateItems(items);
                }
                break;
        }
    }
}
