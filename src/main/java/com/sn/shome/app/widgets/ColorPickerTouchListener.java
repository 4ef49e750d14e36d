/*
 * Makes the picker's selector follow a finger on the color ring. On the first press it measures
 * the ring radius and the selector center from the laid-out views and makes the selector visible.
 * It then hands each down and move position to moveSelector.
 */
package com.sn.shome.app.widgets;

import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

/**
 * 在色环中移动颜色点时，处理颜色点移动的逻辑
 * @see ColorPicker
 *
 */
class ColorPickerTouchListener implements View.OnTouchListener {
    final ColorPicker picker;

    ColorPickerTouchListener(ColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A radius of -1 means the geometry is not measured yet. Measuring on the first
                // touch means the views are laid out and report real sizes. The radius is half the
                // background width less 4 dp.
                if (picker.radius == -1) {
                    picker.radius = picker.backgroundView.getWidth() / 2 - ScreenMetrics.dpToPx(4);
                    picker.selectorHalfWidth = picker.selectorView.getWidth() / 2;
                    picker.selectorHalfHeight = picker.selectorView.getHeight() / 2;
                    picker.centerX = picker.selectorView.getX() + picker.selectorHalfWidth;
                    picker.centerY = picker.selectorView.getY() + picker.selectorHalfHeight;
                }

                if (picker.selectorView.getVisibility() == View.INVISIBLE) {
                    picker.selectorView.setVisibility(View.VISIBLE);
                }
                float x = event.getX();
                float y = event.getY();
                LogUtils.debug(ColorPicker.className, "color picker down: x= " + x + ";y = " + y);
                picker.moveSelector(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                LogUtils.debug(ColorPicker.className, " picker move: x= " + x + ";y = " + y);
                picker.moveSelector(x, y);
                break;
        }
        // Returning true consumes every event, including ACTION_DOWN, so the view keeps getting
        // the move events that follow; up and cancel change nothing.
        return true;
    }
}
