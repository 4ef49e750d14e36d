/*
 * Launches the SensorAdd activity from the fragment when the action fires, passing the fragment's
 * mNid, mDid and areaId as extras under IntentKey names.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;

import com.sn.shome.app.activity.sensor.SensorAdd;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;

class AddSensorClickListener implements BaseActivity.ActionCallback {
    final SensorListFragment fragment;

    AddSensorClickListener(SensorListFragment f) {
        fragment = f;
    }

    @Override
    public void onClick() {
        // The fields are read on each click, so later changes to them are picked up.
        Intent i = new Intent(fragment.mContext, SensorAdd.class);
        i.putExtra(IntentKey.nid.getKeyName(), fragment.mNid);
        i.putExtra(IntentKey.did.getKeyName(), fragment.mDid);
        i.putExtra(IntentKey.areaId.getKeyName(), fragment.areaId);
        fragment.startActivity(i);
    }
}
