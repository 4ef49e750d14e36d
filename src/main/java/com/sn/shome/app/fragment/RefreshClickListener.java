/*
 * Tapping the sync-watch action asks the fragment's service to send the area list again.
 */
package com.sn.shome.app.fragment;

import com.sn.shome.app.base.BaseActivity;

class RefreshClickListener implements BaseActivity.ActionCallback{
	final WearSyncFragment fragment;
	RefreshClickListener(WearSyncFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClick() {
		fragment.mService.sendAreaList();
	}
	
}
