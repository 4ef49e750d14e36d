/*
 * ScrollView that, when scrolled to its top or bottom, lets a drag shift its first child by a
 * quarter of the finger's travel and eases it back on release. originalRect is empty while the
 * child is in place. The first move at an edge records the child's bounds, later moves re-lay it
 * out, and ACTION_UP restores those bounds. Every touch is still passed on to ScrollView.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {

	private View contentView;

	private Rect originalRect = new Rect();

	private float lastTouchY;

	public CustomerScrollView(Context context) {
		super(context);
	}

	public CustomerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resetContentPosition() {
		// Restores the recorded bounds behind a 200 ms translate animation and empties
		// originalRect, so isContentMoved turns false.
		TranslateAnimation ta = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
		ta.setDuration(200);
		contentView.startAnimation(ta);
		contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
		originalRect.setEmpty();
	}

	public void handleTouch(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastTouchY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float y = event.getY();
			// The cast truncates the difference before dividing: a 20 px drag downward gives -5
			// and moves the child down 5 px, while drags under 4 px give 0.
			int deltaY = (int) (lastTouchY - y) / 4;
			lastTouchY = y;

			if (isAtScrollEdge()) {
				// The first edge move only records the bounds, so the child starts moving on the
				// next one.
				if (originalRect.isEmpty()) {
					originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
				} else {
					int top = contentView.getTop() - deltaY;
					int bottom = contentView.getBottom() - deltaY;
					contentView.layout(contentView.getLeft(), top, contentView.getRight(), bottom);
				}

			}

			break;
		}
		case MotionEvent.ACTION_UP: {

			if (isContentMoved()) {
				resetContentPosition();
			}

			break;
		}
		}
	}

	public boolean isContentMoved() {
		return !originalRect.isEmpty();
	}

	// 判断滚动页面是否在边缘位置
	public boolean isAtScrollEdge() {
		// This is the maximum scroll offset. A child shorter than the view makes it negative, and
		// scrollY 0 still counts as an edge.
		int contentHeight = contentView.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		return scrollY == 0 || scrollY == contentHeight;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Without a child, contentView stays null and onTouchEvent skips the bounce.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (contentView == null) {
			return super.onTouchEvent(event);
		}
		handleTouch(event);
		return super.onTouchEvent(event);
	}
}
