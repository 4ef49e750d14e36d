/*
 * Ends the grid's drag mode when its action is tapped. It turns dragging off, clears the
 * activity's busy bar, saves the current list order through the service, and broadcasts a pair
 * event for the fragment's nid and did.
 */
package com.sn.shome.app.fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.lib.service.callback.EventDispatcher2;

import java.util.List;

class LocationClickListener implements  BaseActivity.ActionCallback{
	final WearSyncFragment fragment;
	LocationClickListener(WearSyncFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClick() {
        // 结束定位模式

		fragment.setDragEnabled(false);
		((Main2Activity) (fragment.getActivity())).setBusyState(false, null, null);

		List data = fragment.getListData();
		fragment.mService.saveElems(data);
		EventDispatcher2.getInstance().notifyPairEvent(fragment.mNid, fragment.mDid);
	}
	
	
	
}
