/*
 * Handles long presses on the grid cells: the record at the given device and view index in the
 * fragment's commonItem, if it is a Property, is handed to BottomMenuActivity under the record
 * key. Other records are ignored.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.FourItemLayout;
import com.sn.shome.lib.data.model.Property;

class HomeItemMenuListener implements FourItemLayout.ItemLongClickListener {
    final HomeFragment fragment;

    HomeItemMenuListener(HomeFragment _home) {
        this.fragment = _home;
    }

    @Override
    public void onItemClick(int _arg1, View _arg2, int _arg3) {
        Object record = fragment.commonItem.getItem(_arg1, _arg3);
        if (record instanceof Property) {
            Intent intent = new Intent(fragment.mContext,
                    BottomMenuActivity.class);
            intent.putExtra(IntentKey.record.getKeyName(), (Property) record);
            fragment.startActivity(intent);
        }
    }
}
