/*
 * Finishes ArcSearchAction without setting a result, so ArcSearchByBrand gets RESULT_CANCELED and
 * stays on its paused search.
 */
package com.sn.shome.app.activity.study;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ArcSearchAction activity;

    CancelClickListener(ArcSearchAction action){
        this.activity = action;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
