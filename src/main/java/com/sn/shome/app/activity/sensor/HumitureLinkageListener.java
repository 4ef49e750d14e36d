/*
 * Relays range changes from a scroll picker to a HumitureSensorLinkage, which updates its range
 * labels from the new start and end values.
 */
package com.sn.shome.app.activity.sensor;

import com.sn.shome.app.widgets.scrollview.ScrollPickerView;
import com.sn.shome.app.widgets.scrollview.ScrollPickerView.ScrollPickerListener;

class HumitureLinkageListener implements ScrollPickerListener {

    final HumitureSensorLinkage linkage;

    HumitureLinkageListener(HumitureSensorLinkage linkage) {
        this.linkage = linkage;
    }

    public void onValuesChanged(ScrollPickerView spv, Integer start, Integer end) {
        linkage.setRangeLabels(start, end);
    }

    @Override
    public void onValuesChanged(ScrollPickerView v, Object start, Object end) {
        // Both ends are cast to Integer before delegating, so a picker that reports non-Integer
        // values throws ClassCastException here.
        this.onValuesChanged(v, (Integer) start, (Integer) end);
    }
}
