package com.sn.shome.app.widgets;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1, posted by MyScrollView once the scroll passes its limit, tells the scroll listener.
 */
class ScrollHandler extends Handler {

    final MyScrollView scrollView;

    ScrollHandler(MyScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && scrollView.scrollListener != null) {
            scrollView.scrollListener.onScrollLimit();
        }
    }
}
