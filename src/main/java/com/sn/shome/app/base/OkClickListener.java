/*
 * Click listener that runs the owning BaseActivity's leftCallback when one is set and otherwise
 * does nothing; the clicked view is not used.
 */
package com.sn.shome.app.base;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final BaseActivity baseActivity;

    OkClickListener(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onClick(View paramView) {
        if (baseActivity.leftCallback != null)
            baseActivity.leftCallback.onClick();
    }
}
