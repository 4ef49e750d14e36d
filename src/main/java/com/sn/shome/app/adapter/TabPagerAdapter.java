/*
 * Drives a ViewPager and its PagerSlidingTabStrip from a list of TabInfo. The constructor attaches
 * the adapter to the pager and the pager to the strip. Each addTab inflates a tab view sized from
 * the given width and refreshes the adapter. Every getItem call builds a new fragment from the
 * tab's class and arguments and records it by position. Because getItemPosition returns
 * POSITION_NONE, every refresh makes the pager rebuild its pages.
 */
package com.sn.shome.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.widgets.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("Recycle")
public class TabPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Width used to size tab views. Each tab gets width / 4.5, so 1080 gives 240 pixels.
	 */
	private int width =-1;
	
	/**Tab标签项信息*/
	private final ArrayList tabs = new ArrayList();
	
	/** 当前视图缓存 */
	private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

	/** TabStrip的上下文  */
	private final Context context;
	/** TabStrip：PagerSlidingTabStrip */
	protected PagerSlidingTabStrip tabStrip;
	/** TabStrip视图：ViewPager */
	private final ViewPager viewPager;

	/**
	 * 
	 * TabStrip初始化
	 * 
	 * @param fragmentManager
	 * @param tabStrip
	 * @param viewPager
	 * @param width
	 */
	public TabPagerAdapter(FragmentManager fragmentManager, PagerSlidingTabStrip tabStrip, ViewPager viewPager, int width) {
		super(fragmentManager);
		this.context = viewPager.getContext();
		this.tabStrip = tabStrip;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
		this.tabStrip.setViewPager(this.viewPager);
		this.width = width;
	}

	private void addTab(TabInfo info) {
		if (info != null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.base_viewpage_fragment_tab_item, null, false);
			// The cast truncates the result, for example 1000 / 4.5 = 222.2 becomes 222.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(width/4.5), ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			TextView texView = (TextView) view.findViewById(R.id.tab_title);
			// 标签名称
			if (info.title != null) {
				texView.setText(info.title);
				tabStrip.addTabView(view);
			}
			tabs.add(info);
			
			notifyDataSetChanged();
		}
	}
	
	public Map<Integer, Fragment> getFragments() {
		return fragments;
	}
	
	/**
	 * 
	 * Tab标签加入适配器
	 * 
	 * @param title
	 * @param tag
	 * @param cls
	 * @param args
	 */
	public void addTab(String title, String tag, Class cls, Bundle args) {
		addTab(new TabInfo(title, tag, cls, args));
	}

	/** 清空Tab项 */
	public void clearTabs() {
		// Clearing an empty list skips the refresh.
		if (!tabs.isEmpty()) {
			tabStrip.removeAllTabViews();
			tabs.clear();
			notifyDataSetChanged();
		}
	}

	/** 
	 * 获取标签项个数 
	 * */
	@Override
	public int getCount() {
		return tabs.size();
	}
	
	/**
	 * 
	 * 加载指定位置的标签视图
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public Fragment getItem(int position) {
		TabInfo info = (TabInfo) tabs.get(position);
		// A new fragment instance is created on every call, using the tab's class name and its
		// Bundle, which may be null.
		Fragment fragment = Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every existing page as changed, so after addTab or clearTabs the pager destroys
		// and recreates its fragments.
		return POSITION_NONE;
	}
	
	/** 
	 * 获取指定位置的标签名称 
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		TabInfo info = (TabInfo) tabs.get(position);
		return info.title;
	}
	
}
