/*
 * Handles the delayed long-press message for the ring color selector. On message 1 it marks the
 * press as long and, while countPoints reports fewer than nine points, splits the selected point's
 * segment. It does this by linking a new point with the next color right after the selected point
 * in the doubly linked list, then requests a redraw.
 */
package com.sn.shome.app.widgets;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment;
import com.sn.shome.lib.utils.LogUtils;

/**
 * 此类主要处理长按事件，长按后在环形点选器中增加一个颜色点
 * @see CtrlType7Fragment
 *
 */
class CircleSelectorHandler extends Handler {
    final CircleColorSelector selector;

    CircleSelectorHandler(CircleColorSelector selector) {
        this.selector = selector;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                LogUtils.debug(CircleColorSelector.TAG, "Long Click: Edit Point");
                selector.mLongPressed = true;
                // The new point gets mCumulativeLength − mSelectedIndex as its first argument, and
                // the selected point's length becomes mSelectedIndex − mCumulativeLength + its old
                // length, so the two add up to the old length. For example, an old length of 30,
                // cumulative 100 and index 80 give 20 and 10.
                if (selector.countPoints(selector.mHeadPoint) < 9) {
                    CtrlType7Fragment.Point point = new CtrlType7Fragment.Point(selector.mCumulativeLength
                            - selector.mSelectedIndex,
                            selector.getNextColor());
                    selector.mSelectedPoint.length = selector.mSelectedIndex - selector.mCumulativeLength
                            + selector.mSelectedPoint.length;
                    point.lastPoint = selector.mSelectedPoint;
                    point.nextPoint = selector.mSelectedPoint.nextPoint;
                    if (point.nextPoint != null) {
                        point.nextPoint.lastPoint = point;
                    }
                    selector.mSelectedPoint.nextPoint = point;
                    selector.invalidate();

                }
                break;
            default:
                break;
        }
    }
}
