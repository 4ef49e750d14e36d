/*
 * Handles a tap on a device tile, whose items are element type code strings. The Doorbell code
 * starts DoorBellVisitorListActivity and passes the service's account name when there is one. Any
 * other code replaces the child fragment with an AreaFragment2 built from HomeFragment.typeArgs,
 * and null or non-string items are ignored.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.view.View;

import com.sn.shome.app.activity.DoorBellVisitorListActivity;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.FourItemLayout;

class HomeItemClickListener implements FourItemLayout.ItemClickListener {
    final HomeFragment fragment;

    HomeItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index, View view, int position) {
        Object object = this.fragment.deviceItem.getItem(index, position);
        if ((object != null) && ((object instanceof String))) {
            String str = (String) object;
            if ((str != null) && (str.equals(ElemType.Doorbell.getCode()))) {
                // object is reused to hold first the Intent and, in the other branch, the
                // fragment.
                object = new Intent(this.fragment.mContext, DoorBellVisitorListActivity.class);
                if (this.fragment.mService.getAccountName() != null) {
                    ((Intent) object).putExtra(IntentKey.name.getKeyName(), this.fragment.mService.getAccountName());
                }
                this.fragment.startActivity((Intent) object);
            } else {
                object = new AreaFragment2();
                ((AreaFragment2) object).setArguments(this.fragment.typeArgs(str));
                this.fragment.replaceChildFragment((AreaFragment2) object);
            }
        }
    }
}
