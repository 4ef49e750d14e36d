/*
 * Applies messages posted by AutoScrollTask on this handler's looper thread: code 1 calls
 * scrollBy(densityPx, 0), -1 scrolls by -densityPx, and 0 flips touched, which reverses the task's
 * direction; other codes are ignored.
 */
package com.sn.shome.app.widgets;

import android.os.Handler;
import android.os.Message;

class AutoScrollHandler extends Handler {

    final AutoScrollRecycleView recycleView;

    AutoScrollHandler(AutoScrollRecycleView recycleView) {
        this.recycleView = recycleView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                recycleView.scrollBy(recycleView.densityPx, 0);
                break;
            case -1:
                recycleView.scrollBy(-recycleView.densityPx, 0);
                break;
            case 0:
                recycleView.touched = !recycleView.touched;
                break;
            default:
                break;
        }
    }
}
