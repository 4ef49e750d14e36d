/*
 * When the surrounding scroll view reports its scroll limit, marks a drag as pending, cancels a
 * long press that has not yet taken effect, and restores the touched item's plain icon and
 * transparent background.
 */
package com.sn.shome.app.widgets;

import com.sn.shome.R;

/**
 * MyScrollView的回调：取消未触发的长按并恢复当前项的显示
 *  @see DragGridView
 */
class DragScrollCallback implements MyScrollView.ScrollListener {
    final DragGridView gridView;

    DragScrollCallback(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onScrollLimit() {
        gridView.dragPending = true;
        // Once longClickEnabled is true, long-press mode has begun and the runnable is left in
        // place.
        if (!gridView.longClickEnabled) {
            gridView.handler.removeCallbacks(gridView.longPressRunnable);
        }
        if (gridView.itemImage != null) {
            if (gridView.itemBackground != null) {
                gridView.itemDrawable.clearColorFilter();
                gridView.itemImage.setImageDrawable(gridView.itemDrawable);
                gridView.itemBackground.setBackgroundColor(gridView.getResources().getColor(R.color.transparent));
            }
        }
    }
}
