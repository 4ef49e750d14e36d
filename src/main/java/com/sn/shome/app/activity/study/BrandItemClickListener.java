/*
 * Handles a tap on a brand row, with the position indexing brandNames. The custom entry finishes
 * BrandListActivity with result 239. A name found in brandGroups has its group ids and name stored
 * in Device.tmp_group_list and tmp_brand, which ArcSearchByBrand reads in onShow, and
 * ArcSearchByBrand then starts with request 243 and the epId. A name in neither case does nothing.
 */
package com.sn.shome.app.activity.study;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ds.remote.Device;
import com.sn.shome.R;
import com.sn.shome.app.util.IntentKey;

class BrandItemClickListener implements AdapterView.OnItemClickListener {
    final BrandListActivity activity;

    BrandItemClickListener(BrandListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        Intent res = new Intent();
        res.putExtra(IntentKey.epid.getKeyName(), activity.epId);

        if (activity.getString(R.string.custom).equals(activity.brandNames.get(position))) {
            activity.setResult(239);
            activity.finish();
        } else if (!activity.getString(R.string.custom).equals(activity.brandNames.get(position)) && activity.brandGroups.containsKey(activity.brandNames.get(position))) {
            String groupIds = activity.brandGroups.get(activity.brandNames.get(position));
            Device.tmp_group_list = groupIds;
            Device.tmp_brand = activity.brandNames.get(position);
            res.setClass(activity, ArcSearchByBrand.class);
            res.putExtra(IntentKey.epid.getKeyName(), activity.epId);
            activity.startActivityForResult(res, 243);
        }
    }
}
