/*
 * Handles taps on the sensor list rows, but only when the fragment's parent implements
 * BundleCallback. A row that holds an element passes that element's bundle to the parent. A row
 * without an element but with a room device of non-null type opens that device's sensor options
 * through the fragment.
 */
package com.sn.shome.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.sn.shome.app.callback.BundleCallback;
import com.sn.shome.app.widgets.list.ListWidget;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.data.model.Element;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final SensorListFragment fragment;

    ItemClickListener(SensorListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.fragment.getParentFragment() != null) {
            if (this.fragment.getParentFragment() instanceof BundleCallback) {
                // The adapter maps the tapped position to its widget; a null widget ends the tap.
                ListWidget listItem = this.fragment.adapter.getItemAt(position);

                if (listItem != null) {
                    Element element = listItem.getDevice();
                    if (element == null) {
                        DeviceInfo sensorInfo = listItem.getRoomDevice();
                        // A room device without a type is ignored.
                        if (sensorInfo != null && sensorInfo.getType() != null) {
                            fragment.openSensorOption(sensorInfo);
                        }
                    } else {
                        BundleCallback callback = (BundleCallback)this.fragment.getParentFragment();
                        callback.onBundleData(this.fragment.buildElemBundle(element), element);
                    }
                }
            }
        }
    }
}
