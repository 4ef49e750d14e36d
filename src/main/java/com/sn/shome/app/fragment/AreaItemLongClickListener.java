/*
 * Handles a long press on an area tile by starting BottomMenuActivity with the tapped AreaDetail
 * under the record key and the number 255 under the type key. The item is read from areaItem by
 * index and position, and items that are not AreaDetail do nothing.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.FourItemLayout;
import com.sn.shome.lib.data.model.AreaDetail;

class AreaItemLongClickListener implements FourItemLayout.ItemLongClickListener {
    final HomeFragment fragment;

    AreaItemLongClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index, View view, int position) {
        Object object = this.fragment.areaItem.getItem(index, position);
        if ((object != null) && ((object instanceof AreaDetail))) {
            AreaDetail areaDetail = (AreaDetail) object;
            Intent intent = new Intent(this.fragment.getActivity(), BottomMenuActivity.class);
            // putExtra accepts the AreaDetail only as a Serializable or Parcelable, so the model
            // class must implement one of them.
            intent.putExtra(IntentKey.record.getKeyName(), areaDetail);
            intent.putExtra(IntentKey.type.getKeyName(), 255);
            this.fragment.startActivity(intent);
        }
    }
}
