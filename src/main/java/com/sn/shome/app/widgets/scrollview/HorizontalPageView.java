package com.sn.shome.app.widgets.scrollview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of page views with a row of dots at the bottom, one dot per page, the current one
 * drawn with the selected drawable. addView(View) adds a page, not a child.
 */
public class HorizontalPageView extends FrameLayout {
	private final List views = new ArrayList();
	private final ScrollViewPager pager;
	private final LinearLayout dots;
	private int dotSelected;
	private int dotUnselected;

	public HorizontalPageView(Context context) {
		this(context, null);
	}

	public HorizontalPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ScrollViewPager(context);
		super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(dots, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPageDotSeleted(position);
			}
		});
	}

	@Override
	public void addView(View page) {
		views.add(page);
	}

	public List getViews() {
		return views;
	}

	public void clearViews() {
		views.clear();
	}

	public void setAdapter(PagerAdapter adapter) {
		pager.setAdapter(adapter);
	}

	public int getCurrentItem() {
		return pager.getCurrentItem();
	}

	public void setViewPagerCanScroll(boolean canScroll) {
		pager.setcanScroll(canScroll);
	}

	public void setPageDots(int selected, int unselected) {
		dotSelected = selected;
		dotUnselected = unselected;
	}

	public void setDotDrawables(int selected, int unselected) {
		setPageDots(selected, unselected);
	}

	public void setIndicatorDrawables(int selected, int unselected) {
		setPageDots(selected, unselected);
	}

	/** The page list changed: the adapter redraws and there is one dot per page again. */
	public void updatePages() {
		if (pager.getAdapter() != null) {
			pager.getAdapter().notifyDataSetChanged();
		}
		initDots();
	}

	public void initDots() {
		dots.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(4, 4, 4, 4);
			dots.addView(dot);
		}
		setPageDotSeleted(pager.getCurrentItem());
	}

	public void initIndicator() {
		initDots();
	}

	public void setPageDotSeleted(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = i == position ? dotSelected : dotUnselected;
			if (res != 0) {
				((ImageView) dots.getChildAt(i)).setImageResource(res);
			}
		}
	}
}
