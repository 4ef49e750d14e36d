/*
 * Handles the long-press message for RectLampColorSelector. While countPoints from headPoint is
 * below 9, it splits the selected point's segment by inserting a new point after it in the doubly
 * linked list.
 */
package com.sn.shome.app.widgets;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment;
import com.sn.shome.lib.utils.LogUtils;

class ColorSelectorHandler extends Handler {
	
	final RectLampColorSelector selector;
	
	ColorSelectorHandler(RectLampColorSelector cs) {
		this.selector = cs;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // long press
			LogUtils.debug(RectLampColorSelector.TAG, "Long Click: Edit Point");
			selector.longPressed = true;
			if (selector.countPoints(selector.headPoint) < 9)
			{
				// The two new lengths add up to the old one: old length 10, accumulated 30 and
				// hitIndex 24 give the new point 6 and the selected point 4.
				CtrlType7Fragment.Point p = new CtrlType7Fragment.Point(selector.accumulated - selector.hitIndex, selector.getNextColor());
				selector.selectedPoint.length = selector.hitIndex - selector.accumulated + selector.selectedPoint.length;
				p.lastPoint = selector.selectedPoint;
				p.nextPoint = selector.selectedPoint.nextPoint;
				if (p.nextPoint != null)
					p.nextPoint.lastPoint = p;
				selector.selectedPoint.nextPoint = p;
				selector.invalidate();
			}
			break;
		default:
			break;
		}
	}

}
