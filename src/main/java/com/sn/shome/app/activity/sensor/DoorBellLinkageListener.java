/*
 * Makes a DoorBellSensorLinkage editable or read-only whenever the watched compound button is
 * checked or unchecked, passing the checked state straight through.
 */
package com.sn.shome.app.activity.sensor;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class DoorBellLinkageListener implements OnCheckedChangeListener {

    final DoorBellSensorLinkage linkage;

    DoorBellLinkageListener(DoorBellSensorLinkage linkage) {
        this.linkage = linkage;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        linkage.setEditable(isChecked);
    }
}
