/*
 * Finishes ArcSearchAction with RESULT_OK, which ArcSearchByBrand handles as request 2 by opening
 * SimpleAirConditioner.
 */
package com.sn.shome.app.activity.study;

import android.app.Activity;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final ArcSearchAction activity;

    ConfirmClickListener(ArcSearchAction action){
        this.activity = action;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
