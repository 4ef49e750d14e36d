/*
 * Runs a side menu inside a DrawerLayout. setUp must be called with the drawer's view id and
 * layout before isDrawerOpened, onClick, onConfigurationChanged or onOptionsItemSelected, because
 * those use drawerLayout, drawerView and drawerToggle. Swiping is locked off, so the drawer opens
 * only through the home button. Menu taps start activities, log out, or switch engineer mode.
 * Every tap except logout closes the drawer 800 ms later.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.HelpActivity;
import com.sn.shome.app.activity.Login;
import com.sn.shome.app.activity.PersonInfoActivity;
import com.sn.shome.app.activity.RenameActivity;
import com.sn.shome.app.activity.SoftVersionActivity;
import com.sn.shome.app.activity.event.EventListActivity;
import com.sn.shome.app.activity.eventOld.EventSettingActivity;
import com.sn.shome.app.activity.zdyScene.VirtualSceneListActivity;
import com.sn.shome.app.activity2.ActivityStack;
import com.sn.shome.app.base.NestedFragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.entity.DeviceRecord;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.Version;

public class NavigationDrawerFragment extends NestedFragment implements View.OnClickListener {
	private LinearLayout sceneItem;
	private LinearLayout questsItem;
	private LinearLayout blogItem;
	private LinearLayout blogOldItem;
	private LinearLayout rssItem;
	private LinearLayout softVersionItem;
	private LinearLayout loginOutItem;
	private LinearLayout engineerModeItem;
    private LinearLayout engineerModifyItem;
    /**
     * Null until setUp runs, like drawerToggle.
     */
    DrawerLayout drawerLayout;
    private View drawerView;
	ActionBarDrawerToggle drawerToggle;
    TextView engineerText;

    public NavigationDrawerFragment() {
    }
    
    /**
     * The host activity must be an AppCompatActivity for this cast.
     */
    private ActionBar getActionBarCompat() {
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }

    public void setUp(int id, DrawerLayout layout) {
		// The drawer view is looked up in the host activity, not in this fragment's own view.
		drawerView = getActivity().findViewById(id);
		drawerLayout = layout;
        
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
        // disable swipe
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ActionBar actionBar = getActionBarCompat();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The toggle gets this fragment so it can reach it on drawer events, and its up indicator
        // is set to the back arrow drawable.
        drawerToggle = new DrawerToggleListener(this, getActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerToggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        // Posted to the layout's queue, so the refresh runs on a later pass of the main loop,
        // after setUp returns.
        drawerLayout.post(new RefreshRunnable(this));
		// Lets the toggle follow drawer open and close events.
		drawerLayout.setDrawerListener(drawerToggle);
	}
	
	/**
	 * true shows the drawer indicator; false shows the home-as-up arrow set in setUp. Nothing
	 * happens before setUp.
	 */
	public void syncState(boolean rotation) {
		if (drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(rotation);
		}
	}
	public boolean isDrawerOpened() {
		// false before setUp has stored the layout.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public void addListener() {
		
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_navigation_drawer;
	}

	@Override
	public void initUIData() {
        // Asks the service for info on the current device; with no current device nothing is
        // requested.
        DeviceRecord device = mService.getCurrentDevice();
        if (device != null) {
            mService.requestDeviceInfo(device.nid, device.did);
        }
	}

	@Override
	public void initViews(View view) {
		// The root view also uses this listener, so a tap on empty drawer space lands in the
		// default case and still closes the drawer.
		view.setOnClickListener(this);
		
		loginOutItem = (LinearLayout)view.findViewById(R.id.menu_item_login_out);
		loginOutItem.setOnClickListener(this);
		
		questsItem = (LinearLayout)view.findViewById(R.id.menu_item_quests);
		questsItem.setOnClickListener(this);
		
		blogItem = (LinearLayout)view.findViewById(R.id.menu_item_blog);
		blogItem.setOnClickListener(this);
		
		engineerModeItem = (LinearLayout)view.findViewById(R.id.menu_item_engineer_mode);
		engineerModeItem.setOnClickListener(this);
		
		rssItem = (LinearLayout)view.findViewById(R.id.menu_item_rss);
		rssItem.setOnClickListener(this);
		
		softVersionItem = (LinearLayout)view.findViewById(R.id.menu_item_softversion);
		softVersionItem.setOnClickListener(this);

        sceneItem = (LinearLayout) view.findViewById(R.id.menu_item_scene);
        sceneItem.setOnClickListener(this);
		
		engineerText = (TextView)view.findViewById(R.id.menu_item_engineer_text);

        engineerModifyItem = (LinearLayout)view.findViewById(R.id.menu_item_engineer_modify);
        engineerModifyItem.setOnClickListener(this);

		blogOldItem = (LinearLayout)view.findViewById(R.id.menu_item_blog_old);
		blogOldItem.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Without this, onOptionsItemSelected would not get the home button presses that open the
        // drawer.
        setHasOptionsMenu(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.menu_item_login_out:
			// Logout order: log out, disconnect, clear the session, start Login with CLEAR_TOP,
			// mark the app logged out, then finish every stacked activity. The return skips the
			// delayed close.
			mService.logout();
			mService.disconnect();
            SmartHomeManager.getInstance(mContext).clearSession();
			
            Intent mIntent = new Intent(mContext, Login.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
			mApplication.setLoggedIn(false);
            ActivityStack.getInstance().finishAll();
			return;
		case R.id.menu_item_quests:
            Intent intent = new Intent(mContext, PersonInfoActivity.class);
            getActivity().startActivity(intent);
			break;
        case R.id.menu_item_scene:
            startActivity(new Intent(mContext, VirtualSceneListActivity.class));
            break;
		case R.id.menu_item_blog:
            intent = new Intent(mContext, EventListActivity.class);
            getActivity().startActivity(intent);
			break;
		case R.id.menu_item_blog_old:
			intent = new Intent(mContext, EventSettingActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.menu_item_softversion:
            Intent softintent = new Intent(mContext, SoftVersionActivity.class);
            getActivity().startActivity(softintent);
			break;
		case R.id.menu_item_rss:
            Intent helpintent = new Intent(mContext, HelpActivity.class);
            getActivity().startActivity(helpintent);
			break;
		case R.id.menu_item_engineer_mode:
			// When loaded is set, engineer mode clears the flag, runs the toggle's close handling
			// and sends the ready event. Otherwise it opens RenameActivity with type 254 and the
			// preset value.
			if (SmartHomeManager.loaded) {
				SmartHomeManager.loaded = false;
				drawerToggle.onDrawerClosed(null);
				EventDispatcher2.getInstance().notifyReadyEvent();
			} else {
				Intent iEngineer = new Intent(mContext, RenameActivity.class);
				iEngineer.putExtra(IntentKey.type.getKeyName(), 254);
				iEngineer.putExtra(IntentKey.value.getKeyName(), "002396");
				startActivity(iEngineer);
			}
			break;

		default:
			break;
		}
		
		// Closes the drawer 800 ms after any handled tap, and after taps on unlisted views.
		drawerLayout.postDelayed(new CloseDrawerRunnable(this), 800);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// drawerToggle must exist, so setUp has to run before any configuration change.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  // connected is a Boolean: null leaves both items as they are, true shows blogItem and
		  // false shows blogOldItem. Items are only ever made visible here, never hidden again.
		  if (SmartHomeManager.connected != null) {
	            if (SmartHomeManager.connected) {
	                blogItem.setVisibility(View.VISIBLE);
	            } else {
	            	blogOldItem.setVisibility(View.VISIBLE);
	            }
	        }
          if (mService != null) {
              DeviceRecord device = mService.getCurrentDevice();
              if (device != null && device.ownerId != null) {
                  Version version = new Version(device.ownerId);
                  // The owner id is read as a version, and the scene item appears only when
                  // Version judges it newer than 1.2.2.5.
                  if (version.isNewerThanString("1.2.2.5")) {
                      sceneItem.setVisibility(View.VISIBLE);
                  }
              }
          }

		// The toggle opens no drawer locked closed (swipe stays disabled), so the home button
		// opens it here by code.
		if (item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()
				&& !drawerLayout.isDrawerVisible(drawerView)) {
			drawerLayout.openDrawer(drawerView);
			return true;
		}
		// Any other item goes to the toggle first, then to super.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void removeListener() {
		
	}

	@Override
	public void requestInfo() {
		
	}
}
