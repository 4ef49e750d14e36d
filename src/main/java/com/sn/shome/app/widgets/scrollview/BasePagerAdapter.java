package com.sn.shome.app.widgets.scrollview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of ready-made page views, one page per view.
 */
public class BasePagerAdapter extends PagerAdapter {
	protected Context context;
	protected List views;

	public BasePagerAdapter(Context context, List views) {
		this.context = context;
		this.views = views;
	}

	public void setViews(List views) {
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) views.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// Pages are views kept in the list, so a changed list redraws every page.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
