/*
 * Clears the grid's canSwap flag when a rearrangement animation starts and sets it again when the
 * animation ends, so swaps can be held off while items are still moving.
 */
package com.sn.shome.app.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 当重新排列则从一处移动到另一处，动画开始或结束。
 *  @see DragGridView
 */
class DragAnimatorListener extends AnimatorListenerAdapter {
    final DragGridView gridView;

    DragAnimatorListener(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        gridView.canSwap = true;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        gridView.canSwap = false;
    }
}
