/*
 * Extends the support FragmentTabHost to remember the id of the tab last switched to and to hold a
 * tag passed to setNoTabChangedTag.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class MyFragmentTabHost extends FragmentTabHost {

	private String noTabChangedTag;
	private String currentTag;

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
		// Recorded after the base class has switched fragments.
		currentTag = tabId;

	}

	public void setNoTabChangedTag(String tag) {
		this.noTabChangedTag = tag;
	}
}
