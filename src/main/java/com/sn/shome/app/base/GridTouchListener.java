/*
 * Touch listener that drives dragging in DragGridFragment by writing the owner's shared fields and
 * calling its helpers. Down on a cell hides the cell and floats a snapshot, move follows the
 * finger, up swaps at the drop point and tears down, and cancel tears down without swapping.
 */
package com.sn.shome.app.base;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

class GridTouchListener implements View.OnTouchListener {
	final DragGridFragment owner;


	GridTouchListener(DragGridFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false while drag is off lets the grid scroll and fire clicks normally.
		if(!owner.dragEnabled)
			return false;

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			owner.draggingPosition = owner.gridView.pointToPosition(x, y);
			if (owner.draggingPosition != AdapterView.INVALID_POSITION) {
				owner.dragView = owner.gridView
						.getChildAt(owner.draggingPosition
								- owner.gridView.getFirstVisiblePosition());
				// Offsets keep the grab point: a touch at y=350 in a cell whose top is 300 gives
				// touchOffsetY 50, and a raw y of 500 gives rawOffsetY 150.
				owner.touchOffsetY = y - owner.dragView.getTop();
				owner.touchOffsetX = x - owner.dragView.getLeft();
				owner.rawOffsetY = (int) (event.getRawY() - y);
				owner.rawOffsetX = (int) (event.getRawX() - x);
				// The real cell stays hidden while the floating copy stands in for it, until
				// removeDragImage shows it again.
				owner.dragView.setVisibility(View.INVISIBLE);

				owner.dragView.setDrawingCacheEnabled(true);
				// The bitmap is copied before the drawing cache is destroyed, so the snapshot
				// outlives the cache.
				Bitmap cacheBmp = Bitmap.createBitmap(owner.dragView
						.getDrawingCache());
				owner.dragView.destroyDrawingCache();
				owner.showDragImage(cacheBmp, x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (owner.dragView != null) {
				int dragX = (int) (event.getX());
				int dragY = (int) (event.getY());
				owner.updateDragImage(dragX, dragY);

			}

			break;
		case MotionEvent.ACTION_UP:
			if (owner.dragView != null)
			{
				int dropX = (int) (event.getX());
				int dropY = (int) (event.getY());

				// The swap is judged only at the drop point, and notifyDataSetChanged then redraws
				// the grid from the reordered list.
				owner.swapIfNeeded(dropX, dropY);
				owner.removeDragImage();
				owner.adapter.notifyDataSetChanged();
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			if (owner.dragView != null)
			{
				owner.removeDragImage();
				owner.adapter.notifyDataSetChanged();
			}

			break;
		}
		// While drag is enabled, every event is consumed, so the grid's own touch handling does
		// not see it.
		return true;
	}

}
