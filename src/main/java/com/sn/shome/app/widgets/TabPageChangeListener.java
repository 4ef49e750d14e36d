/*
 * Keeps PagerSlidingTabStrip in step with its ViewPager. Scroll offsets move the strip and a
 * selection resizes the tabs. Each event is also passed on to delegatePageListener, and a
 * selection also goes to tabSelectedListener.
 */
package com.sn.shome.app.widgets;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final PagerSlidingTabStrip strip;
	
	TabPageChangeListener(PagerSlidingTabStrip strip) {
		this.strip = strip;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		ViewGroup tabLayout = strip.getTabsLayout();
		// Positions beyond the tab count are ignored by the strip but still forwarded to the
		// delegate.
		if (position < tabLayout.getChildCount()) {
			View selectedTab =  tabLayout.getChildAt(position);
			if (selectedTab != null) {
				strip.currentPosition = position;
				strip.currentPositionOffset = positionOffset;
				// The fraction of the page scrolled becomes pixels of the current tab, e.g. 0.5 on
				// a 200 px tab scrolls 100 px further.
				strip.scrollToChild(position, (int) (positionOffset * selectedTab.getWidth()));
				strip.invalidate();
			}
		}
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		strip.onPageSelected(position);
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageSelected(position);
		}
		// The first page and the last four pages show 4.5 tabs across the strip, and every
		// other page shows 5.
		if (position == 0 || position >= strip.getTabCount() - 4) {
			// visibleTabCount 4 stands for the 4.5-tab layout, and tabs are resized only when the
			// mode changes. With stripWidth 900 each tab is 200 px here and 180 px below. With 10
			// tabs this branch covers positions 0 and 6 to 9.
			if (strip.visibleTabCount != 4) {
				strip.visibleTabCount = 4;
				for (int i = 0; i < strip.getTabCount(); i++) {
					strip.getTabsLayout().getChildAt(i)
							.setLayoutParams(new LinearLayout.LayoutParams((int)(strip.stripWidth / 4.5), LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				strip.tabWidthChanged = true;
			}
		} else {
			if (strip.visibleTabCount != 5) {
				strip.visibleTabCount = 5;
				for (int i = 0; i < strip.getTabCount(); i++) {
					strip.getTabsLayout().getChildAt(i)
							.setLayoutParams(new LinearLayout.LayoutParams(strip.stripWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				strip.tabWidthChanged = true;
			}
		}
		if (strip.tabSelectedListener != null) {
			strip.tabSelectedListener.onTabSelected(position);
		}

	}

}
