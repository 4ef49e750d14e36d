/*
 * Page change listener that, when a page is selected, looks up that page's fragment in the owner's
 * pager adapter and calls dispose on it if it is Dismissable; the scroll callbacks do nothing.
 */
package com.sn.shome.app.base;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.sn.shome.app.callback.Dismissable;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final TabPagerFragment owner;
	
	TabPageChangeListener(TabPagerFragment owner){
		this.owner=owner;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int state,
			float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The position indexes the adapter's fragment list directly, so the list needs an entry
		// for every page.
		Fragment item = (Fragment) owner.pagerAdapter
				.getFragments().get(position);
		if (item != null && item instanceof Dismissable)
			((Dismissable) item).dispose();
	}
}
