package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over [min, min + span] cut by two thumbs into three coloured bands, each with its name
 * (e.g. cold / comfortable / hot). Dragging moves the nearer thumb; every change, by the user or by
 * the setters, reaches the listener. Shown values are divided by the zoom (1000 for formaldehyde).
 */
public class RangeSelectorSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSelectorSeekBar bar, int minValue, int maxValue, boolean isFromUser);
    }

    public interface OnRangeChangeListener {
        void onRangeStart(int minValue, int maxValue);

        void onRangeEnd(int minValue, int maxValue);

        void onRangeChanged(int minValue, int maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener listener;
    private int span = 100;
    private int min = 0;
    private int selectedMin = 33;
    private int selectedMax = 66;
    private String[] names = new String[0];
    private Integer[] colors = {Color.BLUE, Color.YELLOW, Color.RED};
    private int zoom = 1;
    private boolean draggingMin;

    public RangeSelectorSeekBar(Context context) {
        super(context);
    }

    public RangeSelectorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** The whole range (span from min) with the bands' names and colours, and the selection. */
    public void a(int span, int min, int selectedMin, int selectedMax, String[] names, Integer[] colors) {
        this.span = span > 0 ? span : 1;
        this.min = min;
        this.names = names;
        this.colors = colors;
        a(selectedMin, selectedMax);
    }

    /** The selection, kept inside the range and in order. */
    public void a(int selectedMin, int selectedMax) {
        select(selectedMin, selectedMax, false);
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        invalidate();
    }

    private void select(int low, int high, boolean fromUser) {
        low = Math.max(min, Math.min(low, min + span));
        high = Math.max(low, Math.min(high, min + span));
        selectedMin = low;
        selectedMax = high;
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, fromUser);
        }
    }

    private float toX(int value) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + w * (value - min) / (float) span;
    }

    private int toValue(float x) {
        int w = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        return min + Math.round((x - getPaddingLeft()) * span / w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggingMin = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) {
                    select(Math.min(value, selectedMax), selectedMax, true);
                } else {
                    select(selectedMin, Math.max(value, selectedMin), true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float top = h / 3, bottom = h * 2 / 3;
        float[] edges = {toX(min), toX(selectedMin), toX(selectedMax), toX(min + span)};
        paint.setTextSize(h / 5);
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors.length > i ? colors[i] : Color.GRAY);
            canvas.drawRect(edges[i], top, edges[i + 1], bottom, paint);
            if (names.length > i) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(names[i], (edges[i] + edges[i + 1]) / 2, top - 4, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(edges[1], h / 2, h / 6, paint);
        canvas.drawCircle(edges[2], h / 2, h / 6, paint);
        canvas.drawText(format(selectedMin), edges[1], h - 4, paint);
        canvas.drawText(format(selectedMax), edges[2], h - 4, paint);
    }

    private String format(int value) {
        return zoom > 1 ? String.valueOf(value / (float) zoom) : String.valueOf(value);
    }
}
