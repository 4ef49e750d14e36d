/*
 * Holds the fixed description of one pager tab: the title shown on the strip, a tag, the fragment
 * class to instantiate and its arguments. TabPagerAdapter adds no strip view when the title is
 * null.
 */
package com.sn.shome.app.adapter;

import android.os.Bundle;

/**
 * ViewPager的标签页的描述信息
 * 
 */
public final class TabInfo {
	/** Tab项名称 */
	public final String title;
	/** Tab项标记*/
	public final String tag;
	/** Tab项：Fragment*/
	public final Class fragmentClass;
	/** Tab项：Fragment：Bundle*/
	public final Bundle args;

	public TabInfo(String title, String tag, Class cls, Bundle args) {
		this.title = title;
		this.tag = tag;
		this.fragmentClass = cls;
		this.args = args;
	}

}
