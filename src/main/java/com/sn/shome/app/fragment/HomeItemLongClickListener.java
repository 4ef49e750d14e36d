/*
 * Handles a long press on a device tile by starting BottomMenuActivity with the type code string
 * under the record key and 255 under the type key. The area long press puts an AreaDetail under
 * the same record key, so BottomMenuActivity can receive either kind.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.FourItemLayout;

class HomeItemLongClickListener implements FourItemLayout.ItemLongClickListener {
    final HomeFragment fragment;

    HomeItemLongClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index, View view, int position) {
        Object object = this.fragment.deviceItem.getItem(index, position);
        if ((object != null) && ((object instanceof String))) {
            String deviceType = (String) object;
            Intent intent = new Intent(this.fragment.getActivity(), BottomMenuActivity.class);
            intent.putExtra(IntentKey.record.getKeyName(), deviceType);
            intent.putExtra(IntentKey.type.getKeyName(), 255);
            this.fragment.startActivity(intent);
        }
    }
}
