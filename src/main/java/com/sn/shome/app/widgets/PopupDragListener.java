/*
 * Moves the AlarmPopup window on each touch event so that it follows the finger.
 */
package com.sn.shome.app.widgets;

import android.view.MotionEvent;
import android.view.View;

class PopupDragListener implements View.OnTouchListener {
	
	final AlarmPopup popup;
	
	PopupDragListener(AlarmPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		popup.layoutParams.x = (int) event.getRawX() - v.getMeasuredWidth() / 2;
		popup.layoutParams.y = (int) event.getRawY() - v.getMeasuredHeight() / 2 - 25;
		popup.windowManager.updateViewLayout(popup.popupLayout, popup.layoutParams);
		// Returning false lets the touched view keep handling the event.
		return false;
	}
}
