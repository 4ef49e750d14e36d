/*
 * Background loop that drives AutoScrollRecycleView back and forth. On each 50 ms pass, while
 * running and attached, it posts a one-step scroll message to the view's scrollHandler in the
 * direction that touched selects. When the list reaches an end and is idle, it queues a delayed 0
 * message that flips touched, so scrolling reverses after scrollInterval ms.
 */
package com.sn.shome.app.widgets;

import android.support.v7.widget.LinearLayoutManager;

import com.sn.shome.app.adapter.ScrollItemAdapter;

class AutoScrollTask implements Runnable {
    final AutoScrollRecycleView recycleView;

    AutoScrollTask(AutoScrollRecycleView recycleView) {
        this.recycleView = recycleView;
    }

    @Override
    public void run() {
        // running and attached are read again on each pass, so clearing running lets run() return.
        while (recycleView.running) {
            if (recycleView.attached) {
                try {
                    // The cast below assumes a LinearLayoutManager; any exception in a pass is
                    // printed and the loop continues.
                    if (recycleView.getAdapter() != null
                            && recycleView.getAdapter() instanceof ScrollItemAdapter) {
                        LinearLayoutManager manager = (LinearLayoutManager) recycleView
                                .getLayoutManager();
                        if (manager != null) {
                            // firstVisibility holds the last completely visible position and
                            // lastVisibility the first; itemCount counts attached child views, and
                            // lastVisibilityPosition counts adapter items.
                            int firstVisibility = manager.findLastCompletelyVisibleItemPosition();
                            int lastVisibility = manager.findFirstCompletelyVisibleItemPosition();
                            int itemCount = manager.getChildCount();
                            int lastVisibilityPosition = manager.getItemCount();
                            // RecyclerView 滚动的状态：静止(0)，正在拖动(1)，惯性滚动(2)
                            int curScrollState = recycleView.getScrollState();
                            // 触碰标志：false向左滚动 true向右滚动
                            if (recycleView.touched) {
                                // ==================================
                                // 1.向右滚动
                                // ==================================
                                recycleView.scrollHandler
                                        .sendEmptyMessage(-1);
                                // Left end reached: position 0 is fully visible and the scroll
                                // state is idle.
                                if (itemCount > 0 && lastVisibility == 0
                                        && curScrollState == 0) {
                                    // This guard stops a second flip from being queued within the
                                    // interval; two flips would cancel out and leave the direction
                                    // unchanged.
                                    if (!recycleView.scrollHandler
                                            .hasMessages(0)) {
                                        recycleView.scrollHandler
                                                .sendEmptyMessageDelayed(
                                                        0,
                                                        recycleView.scrollInterval);
                                    }
                                }
                            } else {
                                // ==================================
                                // 1.向左滚动
                                // ==================================
                                recycleView.scrollHandler
                                        .sendEmptyMessage(1);
                                // Right end reached: the last adapter position is fully visible,
                                // e.g. position 9 of 10 items.
                                if (itemCount > 0
                                        && firstVisibility == lastVisibilityPosition - 1
                                        && curScrollState == 0) {
                                    if (!recycleView.scrollHandler
                                            .hasMessages(0)) {
                                        recycleView.scrollHandler
                                                .sendEmptyMessageDelayed(
                                                        0,
                                                        recycleView.scrollInterval);
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // This sets the tick length: with densityPx 4, the view scrolls about 80 px
                    // per second.
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
