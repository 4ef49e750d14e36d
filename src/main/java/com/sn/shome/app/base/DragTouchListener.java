/*
 * Drives dragging on the fragment's grid. A press on a cell hides that cell and shows a bitmap of
 * it. Moves update the image, release asks the fragment to swap and removes the image, and cancel
 * restores the cell. Every event is consumed while dragEnabled is set; otherwise events pass
 * through.
 */
package com.sn.shome.app.base;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

class DragTouchListener implements View.OnTouchListener {

	final DragGridNestedFragment owner;
	
	DragTouchListener(DragGridNestedFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (owner.dragEnabled) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				owner.draggingPosition = owner.gridView.pointToPosition(x, y);
				if (owner.draggingPosition == AdapterView.INVALID_POSITION) {
					break;
				}
				// getChildAt counts only visible children, so position 12 with first visible
				// position 8 gives child 4.
				owner.dragView = owner.gridView.getChildAt(owner.draggingPosition
						- owner.gridView.getFirstVisiblePosition());
				owner.animatedView = owner.gridView
						.getChildAt(owner.draggingPosition
								- owner.gridView.getFirstVisiblePosition());
				// Stores where inside the cell the finger landed, and the offset from view
				// coordinates to raw screen coordinates.
				owner.touchOffsetY = y - owner.dragView.getTop();
				owner.touchOffsetX = x - owner.dragView.getLeft();
				owner.rawOffsetY = (int) (event.getRawY() - y);
				owner.rawOffsetX = (int) (event.getRawX() - x);

				// Hide the original; a bitmap copy is dragged instead
				owner.dragView.setVisibility(View.INVISIBLE);

				owner.dragView.setDrawingCacheEnabled(true);
				// The cell's drawing cache becomes the bitmap before the cache is destroyed, and
				// that bitmap is the image that gets dragged.
				Bitmap bm = Bitmap.createBitmap(
						owner.dragView.getDrawingCache());
				owner.dragView.destroyDrawingCache();
				owner.showDragImage(bm, x, y);
				break;

			case MotionEvent.ACTION_CANCEL:
				// A null dragView means there is nothing to drag, so cancel, up and move return
				// early.
				if (owner.dragView == null) {
					break;
				}
				owner.dragView.setVisibility(View.VISIBLE);
				owner.removeDragImage();
				owner.adapter.notifyDataSetChanged();
				break;

			case MotionEvent.ACTION_UP:
				if (owner.dragView == null) {
					break;
				}
				x = (int) event.getX();
				y = (int) event.getY();
				owner.swapIfNeeded(x, y);
				
				owner.removeDragImage();
				owner.adapter.notifyDataSetChanged();

				break;

			case MotionEvent.ACTION_MOVE:
				if (owner.dragView == null) {
					break;
				}
				x = (int) event.getX();
				y = (int) event.getY();
				owner.updateDragImage(x, y);

			default:
				break;
			}
			return true;
		} else {
			return false;
		}
	}
	
}
