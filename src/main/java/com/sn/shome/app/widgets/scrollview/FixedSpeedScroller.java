package com.sn.shome.app.widgets.scrollview;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all last the set duration, whatever duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {
	private int duration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
