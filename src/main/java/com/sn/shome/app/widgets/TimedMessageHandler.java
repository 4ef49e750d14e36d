/*
 * Receives the delayed 0xFF message posted by TimedMessageDialog.show and dismisses that dialog;
 * any other message does nothing.
 */
package com.sn.shome.app.widgets;

import android.os.Handler;
import android.os.Message;

/**
 * 负责TimedMessageDialog对话框在配置时间后自动关闭的逻辑
 * @see TimedMessageDialog
 *
 */
class TimedMessageHandler extends Handler {
    final TimedMessageDialog dialog;

    TimedMessageHandler(TimedMessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0xFF:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
