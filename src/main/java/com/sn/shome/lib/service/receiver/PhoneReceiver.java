package com.sn.shome.lib.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Phone-state receiver: on its first broadcast it has CallStateListener follow the call state, so a
 * call pauses, stops and restarts the app's lifecycle events.
 */
public class PhoneReceiver extends BroadcastReceiver {
    private CallStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            listener = new CallStateListener(this);
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
