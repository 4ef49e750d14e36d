/*
 * Handles a tap in the multi-value list by sending the chosen string to the service as the
 * element's new state, then closing the activity.
 */
package com.sn.shome.app.activity;

import android.view.View;
import android.widget.AdapterView;

class MulValueItemClickListener implements AdapterView.OnItemClickListener {
    final MulValueActivity activity;

    MulValueItemClickListener(MulValueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter's items are Strings; the tapped text itself is the value sent.
        String name = (String) this.activity.adapter.getItem(position);
        // Combines the activity's name, description, area id and type with the device id and oid
        // of the current record, so all of them must be set before a tap.
        this.activity.smartService
            .setElemState(this.activity.currentName, this.activity.currentDescription, this.activity.areaId, this.activity.type,
                this.activity.record.getDeviceId(), this.activity.record.getOid(), name);
        this.activity.finish();
    }
}
