/*
 * Records the measured height of the tab content area into the activity's statusFlag on the first
 * global layout pass, then stops listening.
 */
package com.sn.shome.app.activity;

import android.view.ViewTreeObserver;

import com.sn.shome.R;

class ContentHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Main2Activity activity;

    ContentHeightListener(Main2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        this.activity.statusFlag = this.activity.findViewById(R.id.realtabcontent).getHeight();
        // Removing the listener here makes the height capture happen once; without it every later
        // layout would overwrite statusFlag.
        this.activity.findViewById(R.id.realtabcontent).getViewTreeObserver().removeGlobalOnLayoutListener(this);
    };
}
