/*
 * Shows a list of items as swiped pages of pageSize items in a ViewPager, with one dot per page.
 * setItems rebuilds everything. It splits the items into pages, wraps each inflated page view in a
 * FourItemLayout that binds its items and the stored click listeners, and hands the page list to
 * PageViewAdapter. Views registered in viewsByKey during binding can later be marked selected by
 * updateSelection. The lists and the adapter are created in onFinishInflate, so setItems and
 * setTitle work only after that.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeItem extends LinearLayout {
	private ViewPager pager;
	private LinearLayout dotLayout;
	/**
	 * Items per page; pageCount, getItem and setItems all derive page layout from it.
	 */
	private int pageSize = 4;
	private PageViewAdapter pagerAdapter;
	private List pageViews;
	private FourItemLayout.ItemClickListener itemClickListener;
	private FourItemLayout.ItemLongClickListener itemLongClickListener;
	private List items;
	/**
	 * Filled by FourItemLayout.bindItem; updateSelection reads it as String keys mapping to lists
	 * of ImageView.
	 */
	private Map viewsByKey = new HashMap();
	private TextView titleView;

	public HomeItem(Context context) {
		super(context);
		initView(context);
	}

	public HomeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HomeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Rounds up: 9 items give 2 full pages plus 1, so 3; 0 items give 0.
	 */
	private int pageCount(int size) {

		int count = size / pageSize;

		if (size % pageSize != 0) {
			count++;
		}

		return count;
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.fragment_main_home_item, this, true);
	}

	private void bindItem(FourItemLayout view, int i, Object data) {
		if (view == null) {
			return;
		}

		view.bindItem(i, data, this.viewsByKey);
	}

	private View getView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_main_home_item_page, null);
	}

	/**
	 * Maps a page slot to the flat list: page 1, slot 2 gives index 6. Past the end it returns
	 * null.
	 */
	public Object getItem(int page, int i) {
		int index = pageSize * page + i;

		if (index < items.size())
			return items.get(index);

		return null;
	}

	/**
	 * A null list changes nothing. Otherwise all pages, dots and registered views are dropped and
	 * rebuilt. Listeners are read now, so set them before calling this.
	 */
	public void setItems(List items) {
		if (items != null) {
			this.items.clear();
			this.pageViews.clear();
			this.dotViews.clear();
			this.dotLayout.removeAllViews();
			this.viewsByKey.clear();

			this.items.addAll(items);

			int size = items.size();

			int count = pageCount(size);

			FourItemLayout pageItem;

			View view;

			int visibleCount;

			ImageView dotView;

			for (int i = 0; i < count; i++) {
				view = this.getView();

				pageItem = new FourItemLayout(getContext(), view);

				// The last page may be partial: 9 items, page 2 gives 12 > 9, so 9 - 8 = 1 visible
				// item.
				visibleCount = (pageSize * (i + 1) > size) ? (size - pageSize
						* i) : pageSize;

				pageItem.setVisibleCount(visibleCount);

				for (int j = 0; j < visibleCount; j++) {
					bindItem(pageItem, j, getItem(i, j));
				}

				pageItem.setOnItemClickListener(i, this.itemClickListener);

				pageItem.setOnItemLongClickListener(i,
						this.itemLongClickListener);

				pageViews.add(view);

				dotView = new ImageView(getContext());
				dotView.setImageResource(R.drawable.ic_page_dot_selector);
				dotView.setPadding(5, 0, 5, 0);

				dotViews.add(dotView);
				dotLayout.addView(dotView);
			}

			pagerAdapter.setPageViews(this.pageViews);

			if (this.pageViews.size() > 1) {
				this.dotLayout.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the dot row's space when there is one page or
				// none.
				this.dotLayout.setVisibility(View.INVISIBLE);
			}

			pager.setCurrentItem(0);

			if (this.dotViews.size() > 0) {
				((ImageView) this.dotViews.get(0)).setSelected(true);
			}
		}
	}

	/**
	 * For each registered key that also has a non-null value in args, the view whose tag equals
	 * that value is selected and the rest are deselected.
	 */
	public void updateSelection(Map args) {
		synchronized (this.viewsByKey) {
			for (String key : (Set<String>) this.viewsByKey.keySet()) {
				if (args.containsKey(key)) {
					final String arg = (String) args.get(key);

					if (arg != null) {
						final List<ImageView> views = (List<ImageView>) this.viewsByKey
								.get(key);
						for (ImageView item : views) {
							if (arg.equals(item.getTag())) {
								item.setSelected(true);
							} else {
								item.setSelected(false);
							}
						}
					}
				}
			}
		}
	}

	List dotViews;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.pager = (ViewPager) this.findViewById(R.id.viewpage);
		this.dotLayout = (LinearLayout) this
				.findViewById(R.id.viewpage_dot_lyt);
		this.titleView = (TextView) this.findViewById(R.id.title);

		this.pageViews = new ArrayList();
		this.items = new ArrayList();

		this.pagerAdapter = new PageViewAdapter(this.getContext(), pageViews);

		this.pager.setAdapter(this.pagerAdapter);

		this.dotViews = new ArrayList();

		this.pager.addOnPageChangeListener(new HomeItemPageChangeListener(
				this));
	}

	public void setItemClickListener(FourItemLayout.ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemLongClickListener(
			FourItemLayout.ItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public void setTitle(int res) {
		this.titleView.setText(res);
	}

	public void setTitle(String title) {
		this.titleView.setText(title);
	}

	/**
	 * Returning POSITION_NONE makes the ViewPager drop and recreate every page on
	 * notifyDataSetChanged, so rebuilt page views replace old ones.
	 */
	private class PageViewAdapter extends PagerAdapter {
		protected Context context;
		protected List pageViews;

		public PageViewAdapter(Context context, List pageViews) {
			this.context = context;
			this.pageViews = pageViews;
		}

		public void setPageViews(List pageViews) {
			this.pageViews = pageViews;

			this.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(View container, int position,
				Object object) {
			((ViewPager) (container)).removeView((View) object);

		}

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == (View) arg1);
		}

		/**
		 * Uses each page view as its own key, which isViewFromObject checks by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView((View) pageViews.get(position));
			return pageViews.get(position);
		}

	}
}
