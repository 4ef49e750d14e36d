/*
 * Turns page swiping on and off. With noScroll set, the pager neither intercepts nor handles
 * touches, so events go on to children or parents, while setCurrentItem still changes pages from
 * code.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
	private boolean noScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {

		// Returning false leaves the whole gesture with the child views.
		if (noScroll) {
			return false;
		} else {
			return super.onInterceptTouchEvent(arg0);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {

		if (noScroll)
			return false;
		else
			return super.onTouchEvent(arg0);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
}
