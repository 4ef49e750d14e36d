/*
 * Opens the sensor linkage list for the fragment's element, passing linkage type 255, the device
 * ids, the element id and the record as extras. BaseCtrlFragment sets it as the left action for
 * lights.
 */
package com.sn.shome.app.base;

import android.content.Intent;

import com.sn.shome.app.activity.sensor.SensorLinkageList;
import com.sn.shome.app.util.IntentKey;

class LinkageClickListener implements BaseActivity.ActionCallback {

	LinkageClickListener(BaseCtrlFragment fragment) {
		mFragment = fragment;
	}

	private BaseCtrlFragment mFragment;

	@Override
	public void onClick() {
		Intent intent = new Intent(mFragment.mContext, SensorLinkageList.class);
		intent.putExtra(IntentKey.linkageType.getKeyName(), 255);
		intent.putExtra(IntentKey.did.getKeyName(), mFragment.mDid);
		intent.putExtra(IntentKey.nid.getKeyName(), mFragment.mNid);
		intent.putExtra(IntentKey.subDid.getKeyName(), mFragment.mEpid);
		intent.putExtra(IntentKey.record.getKeyName(), mFragment.mElemRecord);
		mFragment.startActivity(intent);
	}

}
