/*
 * Turns a long-pressed grid item into a drag. It flags dragging, vibrates for 50 ms, hides the
 * touched item and shows the drag bitmap at the press point with a short shake. It also records
 * the scroll offset at drag start and switches off the scroll view's long-click state.
 */
package com.sn.shome.app.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.sn.shome.R;

/**
 * 当手指长按时，从长按变成可拖动时的函数
 * @see DragGridView
 *
 */
class DragStartRunnable implements Runnable {
    final DragGridView gridView;

    DragStartRunnable(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void run() {

        gridView.dragging = true;
        if (gridView.itemBackground != null) {
            gridView.itemBackground.setBackgroundColor(gridView.getResources().getColor(R.color.transparent));
        }
        gridView.vibrator.vibrate(50);
        // getChildAt indexes only the visible children, so the adapter position is offset by the
        // first visible one; position 7 with first visible 4 gives child 3.
        gridView.animatingView = gridView.getChildAt(gridView.dragPosition - gridView.getFirstVisiblePosition());
        // invisible touched item
        gridView.touchedView.setVisibility(View.INVISIBLE);
        // replace selected item with drag view
        gridView.showDragView(gridView.dragBitmap, gridView.downX, gridView.downY);
        // Shifts 50 px left and back at 200 ms per pass; 5 repeats in reverse mode make six
        // passes, about 1.2 s.
        TranslateAnimation ta = new TranslateAnimation(0, -50, 0, 0);
        ta.setDuration(200);
        ta.setRepeatCount(5);
        ta.setRepeatMode(Animation.REVERSE);
        gridView.dragView.setAnimation(ta);
        ta.start();
        gridView.gridTop = gridView.scrollView.getScrollHeight();
        gridView.longClickEnabled = true;
        gridView.scrollView.setIsLongClick(false);
    }
}
