/*
 * Handles long presses on the sensor list. When the parent fragment implements BundleCallback and
 * the row holds an element, it opens the bottom menu activity with request code 35. The intent
 * carries the element, the fragment's area id, type 255 and the support flag.
 */
package com.sn.shome.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.callback.BundleCallback;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.list.ListWidget;
import com.sn.shome.lib.data.model.Element;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final SensorListFragment fragment;

    ItemLongClickListener(SensorListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.getParentFragment() != null
                && fragment.getParentFragment() instanceof BundleCallback) {
            ListWidget listItem = fragment.adapter.getItemAt(position);
            if (listItem != null) {
                Element element = listItem.getDevice();
                if (element != null) {
                    Intent i = new Intent(fragment.getActivity(), BottomMenuActivity.class);
                    i.putExtra(IntentKey.record.getKeyName(), element);
                    i.putExtra(IntentKey.id.getKeyName(), fragment.areaId);
                    i.putExtra(IntentKey.type.getKeyName(), 255);
                    i.putExtra(IntentKey.supprot.getKeyName(), true);
                    // Started through the fragment's startActivity4Result so the result comes back
                    // under code 35.
                    fragment.startActivity4Result(i, 35);
                }
            }
        }
        
        // Always true, which consumes the long press even when no menu opened, so no plain click
        // follows it.
        return true;
    }
}
