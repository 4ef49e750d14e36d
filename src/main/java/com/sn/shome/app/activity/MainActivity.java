/*
 * Builds the main tabbed screen, with a navigation drawer and one fragment per TabType, and routes
 * back, up and tab-touch events to the current tab's fragment. isReady stores the nid and did
 * extras. onShow later wires the views and calls setupTabs, which copies nid and did into every
 * tab's arguments. After each tab change, onTabChanged updates the indicator selection, then the
 * title, logo and drawer state through refreshBackNavigation, then the options menu. The home
 * image view holds the HOME title as its tag and acts as a separate entry point to that tab.
 */
package com.sn.shome.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BackTopFragment;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.callback.Refreshable;
import com.sn.shome.app.fragment.NavigationDrawerFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.MyFragmentTabHost;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		TabHost.OnTabChangeListener {
	/** FragmentTabHost */
	private MyFragmentTabHost tabHost;
	/**
	 * Its tag is compared with tab ids in onTabChanged, so it must stay equal to the HOME title
	 * string set in onShow.
	 */
	private ImageView homeTabView;
	private NavigationDrawerFragment drawerFragment;

	private String nid;
	private String did;

	/**
	 * The tab content container must already be in the layout, so this runs only from onShow after
	 * tabHost is found.
	 */
	private void setupTabs() {
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// setShowDividers exists only from API 11, so older devices keep the default dividers.
		if (Build.VERSION.SDK_INT > 10) {
			tabHost.getTabWidget().setShowDividers(0);
		}

		// Each indicator view is found by the enum ordinal in getChildAt(index) below, so tabs
		// must be added in ordinal order.
		for (TabType tabType : TabType.values()) {
			int index = tabType.ordinal();

			TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabType.getTitleRes()));

			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);

			ImageView iconView = (ImageView) view.findViewById(R.id.tab_img);
			TextView textView = (TextView) view.findViewById(R.id.tab_title);

			// 设置标签图标
			if (tabType.getIconRes() != 0) {
				iconView.setImageResource(tabType.getIconRes());
			}

			// The third tab's indicator is hidden but keeps its place, so the ordinals still match
			// the child indexes.
			if (index == 2) {
				view.setVisibility(View.INVISIBLE);
				tabHost.setNoTabChangedTag(getString(tabType.getTitleRes()));
			}
			textView.setText(getString(tabType.getTitleRes()));
			spec.setIndicator(view);
			/*
			 * TabContentFactory 用来构建TabHost需要展示的内容实例。
			 */
			spec.setContent(new MainTabContentFactory(this));

			// A new Bundle per tab, so each fragment gets its own copy of the ids read in isReady;
			// both are null when the intent lacks them.
			Bundle arg = new Bundle();
			arg.putString(IntentKey.nid.getKeyName(), nid);
			arg.putString(IntentKey.did.getKeyName(), did);
			tabHost.addTab(spec, tabType.getFragmentClass(), arg);

			// 监听Tab按钮的触摸事件
			tabHost.getTabWidget().getChildAt(index).setOnTouchListener(this);
		}

		// The listener is set after this call, so choosing the starting tab does not run
		// onTabChanged.
		tabHost.setCurrentTab(2);
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
	}

	/**
	 * Does nothing until onShow has assigned drawerFragment.
	 */
	public void setNavigationEnabled(boolean enable) {
		if (drawerFragment != null) {
			drawerFragment.syncState(enable);
		}
	}

	@Override
	protected boolean hasCustomActionBar() {
		return true;
	}

	/**
	 * Get current TAG page from FragmentManager
	 */
	private BackTopFragment getCurrentTabFragment() {
		// Returns null when no fragment has the current tab's tag or when that fragment is not a
		// BackTopFragment; each caller checks for null.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
		if (fragment instanceof BackTopFragment) {
			return (BackTopFragment) fragment;
		}
		return null;
	}

	private boolean canChildGoBack() {
		boolean canBack = false;

		BackTopFragment btf = getCurrentTabFragment();
		if (null != btf) {
			canBack = btf.canBack();
		}
		Log.d(getPageName(), "child can back=" + canBack);
		return canBack;
	}

	@Override
	public boolean isReady() {
		// Must run before onShow, since setupTabs puts these values into the tab arguments.
		Intent intent = getIntent();
		nid = intent.getStringExtra(IntentKey.nid.getKeyName());
		did = intent.getStringExtra(IntentKey.did.getKeyName());
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_main_tabs;
	}

	@Override
	public void onShow() {
		tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		homeTabView = (ImageView) findViewById(R.id.main_tab_home);
		homeTabView.setOnClickListener(this);
		homeTabView.setTag(getString(TabType.HOME.getTitleRes()));

		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		setupTabs();
	}

	@Override
	public void onHide() {
	}

	public void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getTitle());
	}

	/**
	 * With a BackTopFragment that can go back, the screen shows that fragment's title and the
	 * drawer is turned off; otherwise the logo and drawer come back. Without such a fragment,
	 * nothing changes.
	 */
	public void refreshBackNavigation() {
		BackTopFragment btf = getCurrentTabFragment();
		if (null != btf) {
			if (btf.canBack()) {
				setPageTitle(btf.getTitle());
				setLogoMode(false);
				setNavigationEnabled(false);
			} else {
				setLogoMode(true);
				setNavigationEnabled(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
			BackTopFragment btf = getCurrentTabFragment();
			// The current fragment handles back first; returning true from it stops the activity
			// from closing.
			if (btf != null && btf.onBackPressed()) {
				return;
			} else {
				super.onBackPressed();
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home: {
			tabHost.setCurrentTabByTag((String) homeTabView.getTag());

			// Called directly because TabHost sends no change event when the tag is already
			// current, and the selection and back state must still refresh.
			onTabChanged((String) homeTabView.getTag());
			break;
		}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is closed, the action bar is reset and true is returned with no menu
		// added; while it is open, the base class decides.
		if (!drawerFragment.isDrawerOpened()) {
			setupActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes back only when the current fragment has a step to undo; otherwise it falls
			// through to the base handling.
			if (canChildGoBack()) {
				onBackPressed();
				return true;
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.d(getPageName(), "___onTabChanged tabId=" + tabId);
		// On the home tag every indicator is cleared, because the separate home image marks that
		// tab; otherwise only the current index is marked.
		if (tabId.equals(homeTabView.getTag())) {
			int count = tabHost.getTabWidget().getTabCount();
			for (int i = 0; i < count; i++) {
				tabHost.getTabWidget().getChildAt(i).setSelected(false);
			}
		} else {
			int count = tabHost.getTabWidget().getTabCount();
			for (int i = 0; i < count; i++) {
				View view = tabHost.getTabWidget().getChildAt(i);
				if (i == tabHost.getCurrentTab()) {
					view.setSelected(true);
				} else {
					view.setSelected(false);
				}
			}
		}

		refreshBackNavigation();

		// Runs onCreateOptionsMenu again so the action bar matches the new tab.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouchEvent(event);
		// A press on the indicator of the already-current tab makes a Refreshable fragment reload.
		// Returning true consumes the event so no tab switch follows; any other press returns
		// false and switches normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View current = tabHost.getCurrentTabView();
			if (v.equals(current)) {
				BackTopFragment btf = getCurrentTabFragment();
				if (null != btf && btf instanceof Refreshable) {
					((Refreshable) btf).execute();
					return true;
				}
			}
		}
		return false;
	}
}
