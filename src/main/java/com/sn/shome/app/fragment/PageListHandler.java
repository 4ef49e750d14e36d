package com.sn.shome.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 列表数据装载的Handler
 */
class PageListHandler extends Handler {
    /**
     * Holds the fragment whose list field and view this handler refreshes.
     */
    final AreaFragment host;

    PageListHandler(AreaFragment host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 255:
                if (msg.obj != null) {
                    // The host field is replaced before setListData, so it already holds the same
                    // list the view is given.
                    host.areaList = (List) msg.obj;

                    final List areas = host.areaList;
                    host.setListData(areas);
                }
                break;
        }
    }
}
