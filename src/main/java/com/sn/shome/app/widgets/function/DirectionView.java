/*
 * Renders a circular direction pad with an inner thumb that follows the finger and reports up,
 * down, left, right or center to a listener. A touch that starts within thumbRadius of the center
 * sets pressed. Move events then either let the thumb follow the finger inside that radius or,
 * past it, classify the point with directionAt and snap the thumb to that edge through
 * setDirection. Release recenters the thumb and clears moved and lastDirection, so each gesture
 * starts fresh. onSizeChanged derives the geometry that onDraw and the touch math share.
 */
package com.sn.shome.app.widgets.function;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.sn.shome.lib.utils.ScreenMetrics;

public class DirectionView extends View {

    public enum Direction {
        up, down, left, right, center
    }

    private int contentWidth = 0;
    private int contentHeight = 0;
    private int centerX = 0;
    private int centerY = 0;
    private int outerRadius = 0;
    private int thumbRadius = 0;
    private int outerStrokeWidth = 0;
    private int thumbStrokeWidth = 0;
    private int thumbX = 0;
    private int thumbY = 0;
    private int padding = 0;
    private boolean pressed = false;
    /**
     * Tri-state gesture flag: null between gestures, true after a press inside the center, and
     * false once the thumb has snapped to a direction. onStart fires on release only while it is
     * still true.
     */
    private Boolean moved = null;
    /**
     * Last direction reported, so repeated snaps to the same edge during one drag notify the
     * listener once.
     */
    private Direction lastDirection = null;

    private OnDirectionListener listener;
    private ViewParent parent;

    public interface OnDirectionListener {
        public void onStart();

        public void onTouch(MotionEvent event);

        public void onDirection(Direction direction);
    }

    private void fireStart() {
        if (listener != null)
            listener.onStart();
    }

    private void fireTouch(MotionEvent event) {
        if (listener != null)
            listener.onTouch(event);
    }

    /**
     * Stops a scrolling parent from taking over the drag once a press lands on the center.
     */
    private void disallowParentIntercept() {
        parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    private void fireDirection(Direction direction) {
        if (listener != null)
            listener.onDirection(direction);
    }

    public DirectionView(Context context) {
        super(context);
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures distance from the view center, not from the current thumb position. With
     * thumbRadius 50, a touch 49 px from the center counts and one 50 px away does not.
     */
    private boolean isInsideCenter(float x, float y) {
        return Math.sqrt(Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - centerY), 2)) < thumbRadius;
    }

    /**
     * Inside thumbRadius the thumb tracks the finger exactly. Beyond it the point is classified
     * and the thumb jumps to that edge instead of following the finger.
     */
    public void moveThumb(float x, float y) {
        double dis = Math.sqrt(Math.pow(Math.abs(x - centerX), 2) + Math.pow(Math.abs(y - centerY), 2));
        if (dis > thumbRadius)
            setDirection(directionAt(x, y));
        else {
            thumbX = (int) x;
            thumbY = (int) y;
            invalidate();
        }
    }

    public void setDirection(Direction direction) {
        switch (direction) {
        case up:
            thumbX = centerX;
            // Placing the thumb center one thumbRadius from the edge makes the thumb touch the
            // outer bound. In a 300 px view, up puts it at y 50 and down at y 250.
            thumbY = thumbRadius;
            break;
        case down:
            thumbX = centerX;
            thumbY = contentHeight - thumbRadius;
            break;
        case left:
            thumbY = centerY;
            thumbX = thumbRadius;
            break;
        case right:
            thumbY = centerY;
            thumbX = contentWidth - thumbRadius;
            break;
        case center:
            thumbX = centerX;
            thumbY = centerY;
            break;
        }

        // Marks the gesture as snapped, so release will not fire onStart, and notifies the
        // listener only when the direction changes.
        if (direction != null) {
            moved = false;
            this.invalidate();
            if (lastDirection != direction) {
                lastDirection = direction;
                fireDirection(direction);
            }
        }
    }

    /**
     * Uses view coordinates, where y grows downward, so a point above the center is up. Points on
     * an axis through the center are decided directly; all others use their angle from the
     * horizontal, with 45 degrees as the boundary. With center (150,150), the point (200,100)
     * gives atan(50/50) = 45 degrees and becomes right, while (200,80) gives about 54.5 degrees
     * and becomes up.
     */
    public Direction directionAt(float x, float y) {
        Direction result = null;

        if (x == centerX && y == centerY) {
            result = Direction.center;
        }
        else if (x == centerX && y > centerY) {
            result = Direction.down;
        }
        else if (x == centerX && y < centerY) {
            result = Direction.up;
        }
        else if (y == centerY && x < centerX) {
            result = Direction.left;
        }
        else if (y == centerY && x > centerX) {
            result = Direction.right;
        }
        else {
            double angle;
            angle = Math.abs(Math.toDegrees(Math.atan(Math.abs(y - centerY) / Math.abs(x - centerX))));

            if (x > centerX && y <= centerY)
                result = angle > 45 ? Direction.up : Direction.right;
            else if (x <= centerX && y < centerY)
                result = angle >= 45 ? Direction.up : Direction.left;
            else if (x < centerX && y >= centerY)
                result = angle > 45 ? Direction.down : Direction.left;
            else if (x >= centerX && y > centerY)
                result = angle >= 45 ? Direction.down : Direction.right;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The translucent dark fill is shrunk by the stroke width, so the ring drawn later covers
        // the band between its edge and the view bound.
        paint.setColor(0x8c000000);
        canvas.drawCircle(centerX, centerY, outerRadius - outerStrokeWidth, paint);

        if (pressed) paint.setColor(0xff2582b7);
        else         paint.setColor(0xffffffff);

        // The thumb fill turns blue while pressed and is white otherwise.
        canvas.drawCircle(thumbX, thumbY, thumbRadius - thumbStrokeWidth / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x99ffffff);
        paint.setStrokeWidth(outerStrokeWidth);
        canvas.drawCircle(centerX, centerY, outerRadius - outerStrokeWidth / 2, paint);

        paint.setColor(0x80ffffff);
        paint.setStrokeWidth(thumbStrokeWidth);
        canvas.drawCircle(thumbX, thumbY, thumbRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Forces a square of the smaller measured side, which the circle geometry in onSizeChanged
        // relies on.
        int w = width <= height ? width : height;
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        contentWidth = width - padding * 2;
        contentHeight = height - padding * 2;
        // For a 300 px square this gives center (150,150), outerRadius 150 and thumbRadius 50.
        // Padding is subtracted only from the content size that setDirection uses for the down and
        // right positions.
        centerX = width / 2;
        centerY = height / 2;
        outerRadius = width / 2;
        thumbRadius = outerRadius / 3;

        // Any size change returns the thumb to rest at the center.
        thumbX = centerX;
        thumbY = centerY;

        outerStrokeWidth = ScreenMetrics.dpToPx(3.0F);
        thumbStrokeWidth = ScreenMetrics.dpToPx(3.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Every press is reported through onTouch, but dragging is armed only for a press that
            // starts within thumbRadius of the center.
            fireTouch(event);
            pressed = isInsideCenter(x, y);
            if (pressed) {
                moved = true;
                disallowParentIntercept();
                invalidate();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (pressed)
                moveThumb(x, y);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // On release or cancel, onStart fires only for a press that never snapped to an edge.
            // The thumb then recenters, which reports center if the last reported direction
            // differed, and the state is cleared for the next gesture.
            fireTouch(event);
            pressed = false;
            if (moved != null && moved.booleanValue()) {
                fireStart();
            }
            setDirection(Direction.center);
            moved = null;
            lastDirection = null;
            break;
        }

        // Consumes every event so this view keeps receiving the move and up events of the gesture.
        return true;
    }

    public void setOnDirectionListener(OnDirectionListener listener) {
        this.listener = listener;
    }
}
