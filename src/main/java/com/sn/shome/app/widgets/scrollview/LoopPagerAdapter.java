package com.sn.shome.app.widgets.scrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Page views taken by position modulo the page count, so a position past the end wraps round.
 */
public class LoopPagerAdapter extends BasePagerAdapter {

	public LoopPagerAdapter(Context context, List views) {
		super(context, views);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position % getCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
