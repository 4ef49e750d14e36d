/*
 * Handles the delayed long-press message for the line color selector. On message 1 it marks the
 * press as long. While countPoints reports fewer than nine points, it splits the selected point's
 * segment by linking a new point with the next color right after the selected point in the doubly
 * linked list, then redraws.
 */
package com.sn.shome.app.widgets;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment;
import com.sn.shome.lib.utils.LogUtils;

/**
 * 此类主要处理长按事件，长按后在线形点选器中增加一个颜色点
 * @see CtrlType7Fragment
 *
 */
class LineSelectorHandler extends Handler {
    final LineColorSelector selector;

    LineSelectorHandler(LineColorSelector selector) {
        this.selector = selector;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                LogUtils.debug(LineColorSelector.TAG, "Long Click: Edit Point");
                selector.isLongClick = true;
                // A press where accumulatedLength equals selectedOffset is skipped, since the new
                // point would get 0. Otherwise the two values still add up to the old length: old
                // 30, accumulated 100 and offset 80 give 20 for the new point and 10 for the
                // selected one.
                if (selector.countPoints(selector.rootPoint) < 9
                        && selector.accumulatedLength != selector.selectedOffset) {
                    CtrlType7Fragment.Point point = new CtrlType7Fragment.Point(selector.accumulatedLength
                            - selector.selectedOffset,
                            selector.getNextColor());
                    selector.selectedPoint.length = selector.selectedOffset - selector.accumulatedLength
                            + selector.selectedPoint.length;
                    point.lastPoint = selector.selectedPoint;
                    point.nextPoint = selector.selectedPoint.nextPoint;
                    if (point.nextPoint != null) {
                        point.nextPoint.lastPoint = point;
                    }
                    selector.selectedPoint.nextPoint = point;
                    selector.invalidate();

                }
                break;
            default:
                break;
        }
    }
}
