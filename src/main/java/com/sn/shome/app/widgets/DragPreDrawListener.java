/*
 * One-shot pre-draw hook: just before the grid draws after a swap, it animates from the dragged
 * position to the target and then stores the target as the new drag position.
 */
package com.sn.shome.app.widgets;

import android.view.ViewTreeObserver;

/**
 * 通过onPreDraw()在交换发生前，回调了一个动画。
 *  @see DragGridView
 */
class DragPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final DragGridView gridView;
    final ViewTreeObserver observer;
    final int targetPosition;

    DragPreDrawListener(DragGridView gridView, ViewTreeObserver observer, int targetPosition) {
        this.gridView = gridView;
        this.observer = observer;
        this.targetPosition = targetPosition;
    }

    @Override
    public boolean onPreDraw() {
        // Unregistering first makes this run for a single frame; dragPosition is updated only
        // after animateSwap has used the old value.
        observer.removeOnPreDrawListener(this);
        gridView.animateSwap(gridView.dragPosition, targetPosition);
        gridView.dragPosition = targetPosition;
        return true;
    }
}
