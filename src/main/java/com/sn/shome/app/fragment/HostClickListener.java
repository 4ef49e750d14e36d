package com.sn.shome.app.fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseActivity.ActionCallback;
import com.sn.shome.lib.service.callback.EventDispatcher2;

/**
 * 点击处理
 */
class HostClickListener implements ActionCallback {
    final AreaFragment host;

    HostClickListener(AreaFragment host) {
        this.host = host;
    }

    @Override
    public void onClick() {
        // Drag reordering and the activity busy state are cleared before the pair event goes out.
        // The host must be attached to a Main2Activity, or the cast fails.
        host.setDragEnabled(false);
        final Main2Activity activity = (Main2Activity) host.getActivity();
        activity.setBusyState(false, null, null);
        EventDispatcher2.getInstance().notifyPairEvent(host.mNid, host.mDid);
    }
}
