/*
 * Returns to normal mode when the action fires: switching is turned off, the activity's busy state
 * is cleared, and then shouldShowRightBtn runs; the host must be Main2Activity.
 */
package com.sn.shome.app.fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseActivity;

class ReloadClickListener implements BaseActivity.ActionCallback {
    final SensorListFragment fragment;

    ReloadClickListener(SensorListFragment f) {
        fragment = f;
    }

    @Override
    public void onClick() {
        // 进入普通模式
        fragment.setSwitching(false);
        ((Main2Activity) fragment.getActivity()).setBusyState(false, null, null);
        fragment.shouldShowRightBtn();
    }
}
