/*
 * Drives drag-to-reorder on the fragment's list view while switchingLocation is set, consuming
 * every touch in that mode and passing touches through otherwise. A down on a row records
 * dragPosition, the touched row view, the touch offset inside that row and the list's screen
 * origin. It then hides the row and snapshots it as a bitmap for showDragImage. Moves call
 * moveDragImage, and up or cancel end the drag through endDrag, with up first calling onDragOver
 * at the release point.
 */
package com.sn.shome.app.fragment;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**监听移位事件*/
class DragTouchListener implements View.OnTouchListener {
    final SensorListFragment fragment;

    DragTouchListener(SensorListFragment f) {
        fragment = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (fragment.switchingLocation) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 判断位置
                    fragment.dragPosition = fragment.listView.pointToPosition(x, y);
                    if (fragment.dragPosition != AdapterView.INVALID_POSITION) {
                        // The child index is the adapter position minus the first visible one,
                        // e.g. position 7 with 5 first visible gives child 2.
                        fragment.placeholderView = fragment.listView.getChildAt(fragment.dragPosition - fragment.listView.getFirstVisiblePosition());
                        // 保存位置
                        fragment.dragSourceView = fragment.listView.getChildAt(fragment.dragPosition - fragment.listView.getFirstVisiblePosition());

                        // 设置初始位移
                        fragment.downY = y - fragment.placeholderView.getTop();
                        fragment.downX = x - fragment.placeholderView.getLeft();
                        fragment.viewTop = (int) (event.getRawY() - y);
                        fragment.viewLeft = (int) (event.getRawX() - x);
                        fragment.placeholderView.setVisibility(View.INVISIBLE);
                        fragment.placeholderView.setDrawingCacheEnabled(true);

                        // The copy is made before destroyDrawingCache releases the cached bitmap.
                        Bitmap bm = Bitmap.createBitmap(fragment.placeholderView.getDrawingCache());
                        fragment.placeholderView.destroyDrawingCache();

                        fragment.showDragImage(bm, x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A null placeholderView means no row was picked up, so the event is consumed
                    // without moving anything.
                    if (fragment.placeholderView != null) {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        fragment.moveDragImage(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (fragment.placeholderView != null) {
                        x = (int) event.getX();
                        y = (int) event.getY();
                        // Only up calls onDragOver; cancel just ends the drag.
                        fragment.onDragOver(x, y);
                        fragment.endDrag();
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (fragment.placeholderView != null) {
                        fragment.endDrag();
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            handled = true;
        }
        return handled;
    }
}
