/*
 * When the busy-state action is clicked, it turns off dragging, clears the busy state, and then
 * sends a pair event for the fragment's node and device through `EventDispatcher2`.
 */
package com.sn.shome.app.fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.lib.service.callback.EventDispatcher2;

class SwitchListener implements BaseActivity.ActionCallback {

    final DeviceFragment fragment;

    SwitchListener(DeviceFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick() {
        fragment.setDragEnabled(false);
        ((Main2Activity) (fragment.getActivity())).setBusyState(false, null, null);
        EventDispatcher2.getInstance().notifyPairEvent(fragment.mNid, fragment.mDid);
    }
}
