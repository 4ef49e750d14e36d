package com.sn.shome.app.widgets.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a separate header view over its items. The header is refreshed from the
 * adapter's header state on layout and on scroll.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {

		public int getHeaderState(int position);

		public void configureHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter headerAdapter;
	private View headerView;
	private int headerWidth;
	private int headerHeight;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public void updatePinnedHeader(int firstVisibleItem) {
		if (headerView == null)
			return;

		// Needs the adapter to be set first. States: 0 hides the header, 1 pins it at the top, 2
		// lets the next section push it up.
		int state = headerAdapter.getHeaderState(firstVisibleItem);

		switch (state) {
		case 0:
			/* No pinned header */
			headerVisible = false;
			break;

		case 1:
			/* Header pinned at the top */
			headerAdapter.configureHeader(headerView, firstVisibleItem, 255);
			// Lays out again only when the header has moved.
			if (headerView.getTop() != 0)
				headerView.layout(0, 0, headerWidth, headerHeight);

			headerVisible = true;
			break;

		case 2:
			/*
			 * Ok the real work begins. When the item under the pinned header is moving up/down, we must drag the pinned header, and
			 * fade it in and out, with the first visible item changing.
			 */

			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			final int itemHeight = headerView.getHeight();
			final int dragHeight;
			final int alpha;

			// Example: a first item bottom of 30 with a header of 50 gives dragHeight -20 and
			// alpha 255·30/50 = 153.
			if (bottom < itemHeight) {
				/* Drag and fade the header */
				dragHeight = bottom - itemHeight;
				alpha = 255 * (itemHeight + dragHeight) / itemHeight;
			} else {
				dragHeight = 0;
				alpha = 255;
			}

			headerAdapter.configureHeader(headerView, firstVisibleItem, alpha);
			if (headerView.getTop() != dragHeight)
				headerView.layout(0, dragHeight, headerWidth, headerHeight + dragHeight);

			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so it stays on top. The header is not a child, so it is drawn
		// manually.
		if (headerVisible) {
			/* Draw the pinned header */
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (headerView != null) {
			// The header is not added to the list, so it is measured and laid out here.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The adapter must implement PinnedHeaderAdapter, or this cast throws.
		headerAdapter = (PinnedHeaderAdapter) adapter;
	}

	/**
	 * Set the pinned header view.
	 * 
	 * @param view The layout to pin at the top.
	 */
	public void setPinnedHeaderView(View view) {
		headerView = view;

		/*
		 * Disable vertical fading at the top when pinned header is present.
		 */
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
}
