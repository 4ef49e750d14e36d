/*
 * Click handler that makes the owning L514ValRangeSet run refreshRange again each time the bound
 * view is tapped.
 */
package com.sn.shome.app.activity.L514Sensor;

import android.view.View;

final class RangeResetClickListener implements View.OnClickListener {
    final L514ValRangeSet outer;

    RangeResetClickListener(L514ValRangeSet a){
        outer = a;
    }


    @Override
    public final void onClick(View v) {
        outer.refreshRange();
    }
}
