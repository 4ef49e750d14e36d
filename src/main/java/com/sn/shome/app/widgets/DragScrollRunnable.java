/*
 * Autoscroll step run while an item is dragged. It compares the finger position, moveY plus
 * offsetY, with the window of the outer scroll view and reposts itself after 25 ms on every run.
 * It then scrolls the scroll view and the grid by a speed of 20 px in the needed direction.
 */
package com.sn.shome.app.widgets;

import com.sn.shome.lib.utils.LogUtils;

/**
 * 当重新排序时，拖动到屏幕上边或下边时，包含ScrollView的滑动逻辑
 *
 */
class DragScrollRunnable implements Runnable {
    final DragGridView gridView;

    DragScrollRunnable(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void run() {
        int speed = 0;
        // 当显示第一个或最后一个时移除已排队的滚动任务
        if (gridView.getFirstVisiblePosition() == 0 || gridView.getLastVisiblePosition()
                == gridView.getCount() - 1) {
            gridView.handler.removeCallbacks(gridView.scrollRunnable);
        }

        LogUtils.error("===", "MoveY = " + gridView.moveY + "; screenHeight = " + gridView.offsetY
                + "; mScrollViewHeight = " + gridView.scrollView.getHeight() + "; ScrollHeight ="
                + gridView.scrollView.getScrollHeight());

        // 拖到可见区域顶部以上时speed为正数, 拖到可见区域底部以下时speed为负数
        if (gridView.moveY + gridView.offsetY <= gridView.scrollView.getScrollHeight() + 0) {
            speed = 20;
            gridView.handler.postDelayed(gridView.scrollRunnable, 25);

        } else if (gridView.moveY + gridView.offsetY > gridView.scrollView.getHeight()
                + gridView.scrollView.getScrollHeight()) {
            speed = -20;
            gridView.handler.postDelayed(gridView.scrollRunnable, 25);

        } else {
            gridView.handler.postDelayed(gridView.scrollRunnable, 25);
        }

        if (gridView.scrollView != null) {
            // The scroll view moves by −speed: above the window (speed 20) it scrolls up 20 px,
            // below it (−20) down 20 px. Inside the window the speed stays 0 and nothing moves.
            // The grid then scrolls by speed over 10 ms.
            gridView.scrollView.scrollBy(0, -speed);
        }

        gridView.smoothScrollBy(speed, 10);
    }
}
