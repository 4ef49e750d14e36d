/*
 * Drives MarqueeTextView's scrolling text with message 0. Each tick moves the text 2 px left and
 * reposts after 30 ms. Once the text is more than its width plus 100 px left of the origin, it
 * restarts at the right edge after a 2 s pause. Reposting stops once the view is detached.
 */
package com.sn.shome.app.widgets;

import android.os.Handler;
import android.os.Message;

/**
 * 驱动MarqueeTextView跑马灯滚动的Handler
 * @see MarqueeTextView
 *
 */
class MarqueeHandler extends Handler {
    final MarqueeTextView view;

    MarqueeHandler(MarqueeTextView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (view.textX < 0 && Math.abs(view.textX) > view.textWidth + 100f) {
                    view.textX = view.viewWidth;
                    view.invalidate();
                    if (!view.isDetached) {
                        sendEmptyMessageDelayed(0, 2000);
                    }
                } else {
                    view.textX -= 2f;
                    view.invalidate();
                    if (!view.isDetached) {
                        sendEmptyMessageDelayed(0, 30);
                    }
                }
                break;
        }
        super.handleMessage(msg);
    }
}
