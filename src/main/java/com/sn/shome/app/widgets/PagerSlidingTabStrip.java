package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 标签条：a row of tab views above a ViewPager. A tap selects the tab's page, the pager's moves
 * (TabPageChangeListener) move the indicator, and the strip scrolls to keep the current tab in view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnTabSelectedListener {
		void onTabSelected(int position);
	}

	ViewPager.OnPageChangeListener delegatePageListener;
	OnTabSelectedListener tabSelectedListener;
	int currentPosition = 0;
	float currentPositionOffset = 0f;
	/** Tabs across the strip; TabPageChangeListener switches between 4 (4.5 shown) and 5. */
	int visibleTabCount = 4;
	int stripWidth;
	boolean tabWidthChanged = false;

	private final LinearLayout tabsLayout;
	private ViewPager pager;
	private boolean allowWidthFull = false;
	/** In switch mode the tabs do not change the page. */
	private boolean switchMode = false;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsLayout = new LinearLayout(context);
		tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		indicatorPaint.setColor(0xFF2E9E5B);
		stripWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new TabPageChangeListener(this));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void addTabView(View tab) {
		final int position = tabsLayout.getChildCount();
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!switchMode && pager != null) {
					pager.setCurrentItem(position);
				}
			}
		});
		if (allowWidthFull) {
			tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		} else {
			tabsLayout.addView(tab);
		}
		tab.setSelected(position == currentPosition);
	}

	public void removeAllTabViews() {
		tabsLayout.removeAllViews();
		currentPosition = 0;
		currentPositionOffset = 0f;
	}

	/** True: the tabs share the strip's width; false: each keeps its own width and the row scrolls. */
	public void setAllowWidthFull(boolean allowWidthFull) {
		this.allowWidthFull = allowWidthFull;
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			View tab = tabsLayout.getChildAt(i);
			ViewGroup.LayoutParams params = tab.getLayoutParams();
			if (allowWidthFull) {
				tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			} else if (params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).weight > 0) {
				tab.setLayoutParams(new LinearLayout.LayoutParams((int) (stripWidth / 4.5), LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	public void setStripWidth(int width) {
		this.stripWidth = width;
	}

	public void setSwitchMode(boolean switchMode) {
		this.switchMode = switchMode;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public ViewGroup getTabsLayout() {
		return tabsLayout;
	}

	public int getTabCount() {
		return tabsLayout.getChildCount();
	}

	void onPageSelected(int position) {
		currentPosition = position;
		currentPositionOffset = 0f;
		for (int i = 0; i < tabsLayout.getChildCount(); i++) {
			tabsLayout.getChildAt(i).setSelected(i == position);
		}
		scrollToChild(position, 0);
		invalidate();
	}

	/** Scrolls so the tab at position, moved on by offset pixels, sits one tab in from the left. */
	public void scrollToChild(int position, int offset) {
		if (position < 0 || position >= tabsLayout.getChildCount()) {
			return;
		}
		View tab = tabsLayout.getChildAt(position);
		int x = tab.getLeft() + offset;
		if (position > 0) {
			x -= tab.getWidth();
		}
		scrollTo(x, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (tabWidthChanged) {
			tabWidthChanged = false;
			scrollToChild(currentPosition, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsLayout.getChildCount() == 0 || currentPosition >= tabsLayout.getChildCount()) {
			return;
		}
		View tab = tabsLayout.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Between two pages the indicator slides towards the next tab.
		if (currentPositionOffset > 0f && currentPosition < tabsLayout.getChildCount() - 1) {
			View next = tabsLayout.getChildAt(currentPosition + 1);
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
