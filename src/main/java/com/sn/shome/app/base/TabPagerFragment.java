/*
 * Abstract nested fragment hosting a tab strip over a pager whose pages a subclass fills in
 * populatePages. initViews builds the TabPagerAdapter, sets the preload limit, calls refreshTabs
 * and then registers TabPageChangeListener. refreshTabs rebuilds the pages, fits the strip and
 * disposes the first page if it is Dismissable. As a BundleCallback it opens controls for an
 * Element: an air conditioner with a device record starts an activity, and anything else gets a
 * child control fragment from UiFactory. Activity results are passed on to the page under the
 * current tab.
 */
package com.sn.shome.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.activity.study.SimpleAirConditioner;
import com.sn.shome.app.adapter.TabPagerAdapter;
import com.sn.shome.app.callback.BundleCallback;
import com.sn.shome.app.callback.Dismissable;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.fragment.ctrl.CtrlType999Fragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.UiFactory;
import com.sn.shome.app.widgets.NoScrollViewPager;
import com.sn.shome.app.widgets.PagerSlidingTabStrip;
import com.sn.shome.lib.data.model.DeviceRef;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.utils.ScreenMetrics;

/**
 * 多标签页内嵌片段.
 */
public abstract class TabPagerFragment extends NestedFragment implements BundleCallback
{

	protected PagerSlidingTabStrip tabStrip;
	protected NoScrollViewPager viewPager;
	protected TabPagerAdapter pagerAdapter;

	//刷新标签页数据.
	protected abstract void populatePages(TabPagerAdapter adapter);
	
	/**
	 * Hook called once from initViews before refreshTabs; 4 keeps up to four pages on each side of
	 * the current one alive.
	 */
	protected void configureViewPager(){
	  // 设置预加载页数，缺省是1页
	  viewPager.setOffscreenPageLimit(4);
	}

	@Override
	public void onBundleData(Bundle data, Object obj) {
		// Only Element objects are handled; anything else is ignored.
		if (obj instanceof Element) {
			Element el = (Element) obj;
			//空调控制
			if (el.getEtype().equals(ElemType.AirConditioner.getCode())){
				// Without a device record, an air conditioner falls through to the generic control
				// fragment path.
				DeviceRef record = mService.findDeviceRef(el.getEpid());
				if (record != null){
					Intent i=new Intent(getContext(), SimpleAirConditioner.class);
					i.putExtra(IntentKey.epid.getKeyName(), el.getEpid());
					i.putExtra(IntentKey.record.getKeyName(), record);
					// The element's remark goes out as the area id, and the title prefers the nick
					// over the name.
					i.putExtra(IntentKey.areaId.getKeyName(), el.getRemark());
					i.putExtra(IntentKey.type.getKeyName(), el.getEtype());
					String title = el.getNick() != null ? el.getNick() : el.getName();
					i.putExtra(IntentKey.title.getKeyName(), title);
					startActivity(i);
					return;
				}
			}
			
			try {
				// A CtrlType999Fragment produces the errcode_unsuppot toast instead. Fragments
				// that are neither it nor a NestedFragment are dropped, and factory exceptions are
				// printed.
				Fragment f = UiFactory.createControlFragment(mContext, data, el);
				if (f instanceof  CtrlType999Fragment) {
					showToastMsg(R.string.errcode_unsuppot);
				} else if (f instanceof  NestedFragment) {
					replaceChildFragment((NestedFragment) f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Must run after initViews, which creates pagerAdapter and tabStrip. For example, 3 tabs allow
	 * full width, 6 do not, and 0 hides the strip.
	 */
	public void refreshTabs() {
		pagerAdapter.clearTabs();
		// 刷新标签页数据.
		populatePages(pagerAdapter);

		if (pagerAdapter.getCount() > 4)// 当标签数大于4张时,进行标签滑动
			tabStrip.setAllowWidthFull(false);
		else
			tabStrip.setAllowWidthFull(true);
		if (pagerAdapter.getCount() == 0)
			tabStrip.setVisibility(View.GONE);
		else
			tabStrip.setVisibility(View.VISIBLE);

		// The listener is registered only after the first refreshTabs in initViews, so page 0 is
		// disposed here directly.
		if (pagerAdapter.getCount() > 0) {
			Fragment f = (Fragment) pagerAdapter.getFragments().get(0);
			if (f != null && f instanceof Dismissable)
				((Dismissable) f).dispose();
		}

	}

	@Override
	public int getContentViewId() {
		return R.layout.base_viewpage_fragment;
	}

	@Override
	public boolean hasChildFragment() {
		return  super.hasChildFragment();
	}

	@Override
	public void initViews(View v) {
		tabStrip= (PagerSlidingTabStrip) v.findViewById(R.id.pager_tabstrip);
		viewPager = (NoScrollViewPager) v.findViewById(R.id.pager);

		tabStrip.setStripWidth(ScreenMetrics.getScreenWidth(getActivity()));
		// The strip and the adapter both get the full screen width.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),tabStrip,viewPager,ScreenMetrics.getScreenWidth(getActivity()));

		configureViewPager();
		refreshTabs();
		
		tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is also sent to the fragment at the strip's current position, which needs an
		// entry in the fragment list at that index.
		super.onActivityResult(requestCode, resultCode, data);
		((Fragment) pagerAdapter.getFragments().get(tabStrip.getCurrentPosition())).onActivityResult(requestCode, resultCode, data);
	}

}
