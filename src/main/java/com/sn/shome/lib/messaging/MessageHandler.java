/*
 * Turns the delayed what-code 8193 message, which MessageManager schedules with a PlayParams
 * session, into a mic-opened notification for that session. Other codes pass straight to the base
 * handler. It runs on the looper of the thread that built it.
 */
package com.sn.shome.lib.messaging;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.lib.call.VsipManager.PlayParams;
import com.sn.shome.lib.service.callback.EventDispatcher;

class MessageHandler extends Handler {

    final MessageManager owner;

    MessageHandler(MessageManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // delayed mic opening scheduled by MessageManager
        case 8193:
            if (msg.obj != null && msg.obj instanceof PlayParams) {
                PlayParams params = (PlayParams)msg.obj;
                EventDispatcher.getInstance().notifyMicOpened(
                    params.nid, params.did, params.subDid, true);
            }
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

}
