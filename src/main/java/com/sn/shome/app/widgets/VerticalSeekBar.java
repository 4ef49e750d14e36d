/*
 * SeekBar shown vertically: the measure and size callbacks swap width and height, and the canvas
 * is rotated before the base class draws. Touches are handled here, so the top of the bar maps to
 * max and the bottom to 0. A StopTrackingListener, if set, is told when the finger lifts.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直SeekBar
 */
public class VerticalSeekBar extends SeekBar {

    public interface StopTrackingListener {
        void onStopTrackingTouch(SeekBar seekBar);
    }

    private StopTrackingListener stopListener = null;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas c) {
        /**
         * -90为逆时针，90是顺时针
         */
        c.rotate(-90);

        /**
         * 左上角为坐标中心(0,0),旋转后需沿x轴平移-getHeight()使内容回到可见区域
         */
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Measures with the specs swapped, then reports the result transposed, so the parent sees
        // the rotated size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);

        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped, so the base SeekBar lays out its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, leaving the touch unconsumed.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Progress is max minus max*y/height; e.g. max 100, height 400 px and y 100 px
                // give 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(stopListener!=null){
                        stopListener.onStopTrackingTouch(this);
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0); // change the
                                                              // thumb position
                break;
            default:
                break;
        }
        return true;
    }


    public void setStopListener(StopTrackingListener stopListener) {
        this.stopListener = stopListener;
    }
}
