package com.sn.shome.lib.service.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.utils.LogUtils;

/**
 * Turns phone call states into lifecycle events: pause while ringing, start once the call is
 * answered, and stop after hang-up (SmartHomeManager's connection state 2, 1, then 0 again).
 */
class CallStateListener extends PhoneStateListener {
    final PhoneReceiver receiver;

    CallStateListener(PhoneReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Any other call state is ignored, so no lifecycle event is sent for it.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                LogUtils.debug("===", "Phone 响铃");
                EventDispatcher2.getInstance().notifyLifecyclePause();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtils.debug("===", "Phone 接听");
                EventDispatcher2.getInstance().notifyLifecycleStart();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtils.debug("===", "Phone 挂断");
                EventDispatcher2.getInstance().notifyLifecycleStop();
                break;
        }
    }
}
