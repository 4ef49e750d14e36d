/*
 * Handles a tap on an area tile by opening the tapped AreaDetail as an AreaViewPage child
 * fragment, with its arguments built by HomeFragment.areaArgs. The item is read from the
 * fragment's areaItem by index and position, and null or non-AreaDetail items are ignored.
 */
package com.sn.shome.app.fragment;

import android.view.View;

import com.sn.shome.app.widgets.FourItemLayout;
import com.sn.shome.lib.data.model.AreaDetail;

class AreaItemClickListener implements FourItemLayout.ItemClickListener {
    final HomeFragment fragment;

    AreaItemClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index, View view, int position) {
        Object object = this.fragment.areaItem.getItem(index, position);
        if ((object != null) && ((object instanceof AreaDetail))) {
            AreaDetail areaDetail = (AreaDetail) object;
            AreaViewPage areaFragment = new AreaViewPage();
            areaFragment.setArguments(this.fragment.areaArgs(areaDetail));
            this.fragment.replaceChildFragment(areaFragment);
        }
    }
}
