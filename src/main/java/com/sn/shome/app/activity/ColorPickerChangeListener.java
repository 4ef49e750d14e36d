/*
 * On each colour change from the picker, stores the colour on the activity, shows it in colorShow,
 * sends it to the device and rebuilds the brightness seek bar's gradient.
 */
package com.sn.shome.app.activity;

import android.graphics.Color;

import com.sn.shome.app.widgets.ColorPicker;

/**
 * 彩灯选择颜色改变
 */
class ColorPickerChangeListener implements ColorPicker.ColorChangeListener {
    final ColorPickerActivity activity;
    /**
     * 构造函数，初始化彩灯选择颜色改变
     * @param activity 彩灯选色
     */
    ColorPickerChangeListener(ColorPickerActivity activity){
        this.activity = activity;
    }
    @Override
    public void drawColorChange(int r, int g, int b, int color) {
        activity.initialColor = color;
        activity.colorShow.setBackgroundColor(activity.initialColor);
        // Builds six-digit RRGGBB hex with each single-digit part padded by 0, then parses it to
        // an int and sends its decimal string. For example, r=255, g=8, b=0 gives ff0800, which
        // becomes "16713728".
        StringBuffer hexString = new StringBuffer();
        String rHex = Integer.toHexString(r);
        hexString.append(rHex.length() == 1 ? "0" + rHex : rHex);
        String gHex = Integer.toHexString(g);
        hexString.append(gHex.length() == 1 ? "0" + gHex : gHex);
        String bHex = Integer.toHexString(b);
        hexString.append(bHex.length() == 1 ? "0" + bHex : bHex);
        Integer hex = Integer.valueOf(hexString.toString(), 16);
        String result = String.valueOf(hex);
        // Command "2" carries the decimal colour value, and the returned result is not used.
        activity.smartService.setElemState(
                activity.currentName,
                activity.currentDescription,
                activity.areaId,
                activity.type,
                activity.epId,
                "2",
                result);
        // The gradient runs from the same hue and saturation at value 0.3 up to the chosen colour.
        // hsv[2] is restored afterwards so the shared array keeps the colour's own value.
        Color.colorToHSV(activity.initialColor, activity.hsv);
        float rate = activity.hsv[2];
        activity.hsv[2] = 0.3f;
        int startColor = Color.HSVToColor(activity.hsv);
        activity.hsv[2] = rate;
        int[] colors = new int[]{startColor, activity.initialColor};
        activity.colorSeekBar.setProgressDrawableColor(colors);
        // Progress is reset to 70 on every colour change.
        activity.colorSeekBar.setProgress(70);
    }
}
