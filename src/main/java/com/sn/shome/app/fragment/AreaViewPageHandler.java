/*
 * Applies type lists posted by AreaViewPage to its tabs on the handler's thread and refreshes
 * them.
 */
package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 区域viewpage的刷新
 */
class AreaViewPageHandler extends Handler {
    final AreaViewPage page;

    AreaViewPageHandler(AreaViewPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 255:
                // A null list is ignored; otherwise the contents are replaced while the tabs list
                // object stays the same.
                if (msg.obj != null) {
                    final List<String> types = (List<String>) msg.obj;
                    page.tabs.clear();
                    page.tabs.addAll(types);
                    page.refreshTabs();
                }
                break;
        }
    }
}
