/*
 * Runnable that syncs the fragment's drawer toggle indicator with the drawer's current open or
 * closed state.
 */
package com.sn.shome.app.fragment;

/**
 * 执行刷新操作
 */
class RefreshRunnable implements Runnable {
	final NavigationDrawerFragment fragment;

	RefreshRunnable(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.drawerToggle.syncState();
	}
}
