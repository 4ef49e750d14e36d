/*
 * Drawer toggle for NavigationDrawerFragment. On each open or close it sets the drawer lock mode,
 * refreshes the options menu and relabels engineerText according to SmartHomeManager.loaded.
 * Opening also calls initUIData on the fragment.
 */
package com.sn.shome.app.fragment;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.lib.call.SmartHomeManager;

class DrawerToggleListener extends ActionBarDrawerToggle {
	final NavigationDrawerFragment fragment;

	DrawerToggleListener(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes,
			int closeDrawerContentDescRes) {
		super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.fragment = fragment;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		// The drawer is locked closed after closing and unlocked when opened, so only the home button
		// can reopen it.
		fragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		fragment.getActivity().invalidateOptionsMenu(); // onPrepareOptionsMenu()
		// When loaded is true the label shows native_exit_engineer; when false it shows
		// native_mode_engineer.
		if (SmartHomeManager.loaded) {
			fragment.engineerText.setText(fragment.getString(R.string.native_exit_engineer));
		} else {
			fragment.engineerText.setText(fragment.getString(R.string.native_mode_engineer));
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		// Unlocking on open lets the user swipe the drawer shut; onDrawerClosed locks it again.
		fragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		fragment.getActivity().invalidateOptionsMenu(); // onPrepareOptionsMenu()
		if (SmartHomeManager.loaded) {
			fragment.engineerText.setText(fragment.getString(R.string.native_exit_engineer));
		} else {
			fragment.engineerText.setText(fragment.getString(R.string.native_mode_engineer));
		}

		// Runs after the label update, so initUIData runs on every open, not only at creation.
		fragment.initUIData();
	}
}
