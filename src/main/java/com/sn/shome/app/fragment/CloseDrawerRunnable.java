/*
 * Runnable that closes every open drawer in the given NavigationDrawerFragment's drawer layout.
 */
package com.sn.shome.app.fragment;

class CloseDrawerRunnable implements Runnable {
	final NavigationDrawerFragment fragment;

	CloseDrawerRunnable(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.drawerLayout.closeDrawers();
	}
}
