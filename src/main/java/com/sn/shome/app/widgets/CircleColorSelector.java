/*
 * Draws a ring split into mTotalNum equal units, shared by a linked list of
 * CtrlType7Fragment.Point segments, each holding a length in units and a color. configure sets the
 * unit count, splits the ring into num segments with cycling colors and sets the direction. onDraw
 * computes the geometry on first use, draws one arc per segment, places a thumb at each segment's
 * start and hands the encoded list to the show listener. Touches drag a thumb to move one unit at
 * a time between a segment and the one before it, or tap a segment to change its color; message 1
 * on mLongPressHandler marks a long press.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

public class CircleColorSelector extends View {
    static final String TAG = CircleColorSelector.class.getCanonicalName();
    public enum CircleMode{
        clockwise,anti_clockwise
    }
    /**
     * Static, so setCircleMode on any instance changes the direction for all of them.
     */
    private static CircleMode mCircleMode = CircleMode.clockwise;

    /**
     * Palette cycled in order by getNextColor and setNum; mColorIndex wraps back to RED after
     * GREEN.
     */
    private static int[] mColors = new int[]{
            Color.RED,
            Color.YELLOW,
            Color.LTGRAY,
            Color.BLUE,
            Color.GREEN
    };

    //圆环半径
    private float mRadius = -1;
    //圆环位置
    private float mLeft = -1;
    private float mRight = -1;
    private float mTop = -1;
    private float mBottom = -1;

    private float mCenterX = -1;
    private float mCenterY = -1;

    /**
     * Degrees per unit, set by setTotalNum; it links arc sweeps, touch indices and drag steps.
     */
    private float mAnglePerUnit = -1;
    private int mTotalNum = 1;

    private float mScale = 1;
    private Paint mPaint = null;
    RectF mArcRect = null;

    private Context mContext = null;

    /**
     * The first point of the segment list; it is also drawn as a segment, but findPoint starts
     * after it, so its thumb cannot be grabbed.
     */
    CtrlType7Fragment.Point mHeadPoint = new CtrlType7Fragment.Point();

    private float mOffsetX = 0;
    private float mOffsetY = 0;

    //绘制起始角度
    private float mStartAngle = -90;

    int mColorIndex = 0;

    private Bitmap mThumbBitmap = null;

    private CtrlType7Fragment.ChangePointColorListener mColorListener = null;

    private RectLampColorSelector.ShowListener mShowListener = null;

    private Handler mLongPressHandler = new CircleSelectorHandler(this);

    private float mDownX = -1;
    private float mDownY = -1;

    private boolean mClickPending = false;
    boolean mLongPressed = false;
    private boolean mDragging = false;

    CtrlType7Fragment.Point mSelectedPoint = null;
    int mSelectedIndex = -1;
    /**
     * Running sum of segment lengths, used when a ring tap is matched to its segment.
     */
    int mCumulativeLength = 0;

    /**
     * Angle of the last applied drag step; moves in whole units, not with every finger position.
     */
    private float mLastAngle = 0;

    public CircleColorSelector(Context context) {
        super(context);
        mPaint = new Paint();
        mContext = context;
        ScreenMetrics.initDisplayMetrics(context);
    }

    public CircleColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mContext = context;
        ScreenMetrics.initDisplayMetrics(context);
    }

    public CircleColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mContext = context;
        ScreenMetrics.initDisplayMetrics(context);
    }

    private CtrlType7Fragment.Point findPoint(float x, float y) {
        CtrlType7Fragment.Point point = mHeadPoint.nextPoint;
        // A thumb is hit when the touch lies within 40 px of it on both axes, an 80 px square.
        float accuracy = 40;
        while (point!=null){
            if (Math.abs(x - point.positionX)<accuracy && Math.abs(y - point.positionY)<accuracy){
                return point;
            }
            point = point.nextPoint;
        }
        return null;
    }

    private void drawArcs(Canvas canvas) {
        // Reset on every draw so that the first arc starts at the top; Canvas angles run clockwise
        // from three o'clock, so -90 points up.
        mStartAngle = -90;
        mPaint.setStrokeWidth(ScreenMetrics.dpToPx(8));
        CtrlType7Fragment.Point point = mHeadPoint;
        if (mCircleMode == CircleMode.clockwise){
            while (point != null){
                int pLength = point.length;
                // Each point sits at its segment's start angle. The following point is placed at
                // the updated angle straight away, the same spot the next loop turn gives it.
                point.setXY(mStartAngle, mRadius, mCenterX, mCenterY);
                mPaint.setColor(point.color);

                // With 24 units, mAnglePerUnit is 15, so a segment of length 4 sweeps 60 degrees.
                float sweepAngle = pLength*mAnglePerUnit;
                canvas.drawArc(mArcRect, mStartAngle, sweepAngle, false, mPaint);

                mStartAngle+=sweepAngle;

                if (point != null) {
                    point = point.nextPoint;
                    LogUtils.debug(TAG, "Next Point");
                    if (point != null) {
                        point.setXY(mStartAngle, mRadius, mCenterX, mCenterY);
                    }
                }

                LogUtils.debug(TAG,"Drawing");
            }
        }
        else {
            while (point != null){
                int pLength = point.length;

                point.setXY(mStartAngle, mRadius, mCenterX, mCenterY);
                mPaint.setColor(point.color);

                float sweepAngle = pLength*mAnglePerUnit;
                canvas.drawArc(mArcRect, mStartAngle - sweepAngle, sweepAngle, false, mPaint);

                // Start angles step anticlockwise, and each arc sweeps clockwise up to its own
                // point, so a segment fills the span between its own point and the next one.
                mStartAngle-=sweepAngle;

                if (point != null) {
                    point = point.nextPoint;
                    LogUtils.debug(TAG, "Next Point");
                    if (point != null) {
                        point.setXY(mStartAngle, mRadius, mCenterX, mCenterY);
                    }
                }

                LogUtils.debug(TAG,"Drawing");
            }
        }
    }

    /**
     * Returns the unit index on the ring at the given position, or -1 when the position is off the ring.
     */
    private int indexAt(float x, float y) {
        int index = -1;
        double distance = 	Math.sqrt(
                (x-mCenterX)*(x-mCenterX)
                        + (y-mCenterY)*(y-mCenterY)
        );

        // A touch counts as on the ring when its distance from the center is within 40 px of the
        // radius, inside or outside.
        float accuracy = 40;
        if (Math.abs(distance -mRadius) < accuracy){
            // Converts the angle to units: with 15 degrees per unit, 100 degrees truncates 6.67 to 6.
            // Indices run from 0 to mTotalNum - 1.
            index = (int) Math.floor(angleOf(x,y)/mAnglePerUnit);
        }
        return index;
    }

    final int countPoints(CtrlType7Fragment.Point point){
        int size = 0;
        while (point != null){
            size++;
            point = point.nextPoint;
        }
        return size;
    }

    /**
     * Returns the clockwise angle from twelve o'clock in degrees, from 0 up to 360. Screen y grows
     * downward, so heightDistance is positive above the center.
     */
    private float angleOf(float x, float y) {
        float angle = 0;
        // Points level with the center are handled first, because there heightDistance is 0 and
        // the division below would not give a usable ratio.
        if (y == mCenterY && x > mCenterX){
            angle = 90;
        }
        else if (y == mCenterY && x < mCenterX){
            angle = 270;
        }
        else {
            float widthDistance = x - mCenterX;
            float heightDistance = mCenterY - y;
            double tan = Math.atan(Math.abs(widthDistance/heightDistance));
            double angleBase = tan/Math.PI*180;
            // The quadrant picks how the acute angle is mapped. Example: 10 px right of and 10 px
            // below the center gives angleBase 45 and angle 180 - 45 = 135.
            if (widthDistance>=0 && heightDistance>0){
                angle = (float) (0+angleBase);
            } else if(widthDistance>=0 && heightDistance<0){
                angle = (float) (180-angleBase);
            } else if(widthDistance<0 && heightDistance<0){
                angle = (float) (180+angleBase);
            } else{
                angle = (float) (360-angleBase);
            }
        }
        return angle;
    }

    private void initGeometry () {
        LogUtils.debug(TAG, "Init()");
        // Depends on a Context and on the view width, so it runs lazily from onDraw instead of the
        // constructors.
        mThumbBitmap = BitmapUtils.decodeScaledResource(mContext, R.drawable.seek_thumb_normal, 16, 16);
        // The ring fits inside a 200 dp square, less 24 px.
        mRadius = ScreenMetrics.dpToPx(200)/2 - 16 - 8;
        // getWidth is 0 before layout, which is why this waits for the first draw. The ring is
        // centered horizontally and hangs 16 dp below the top.
        mCenterX = (int) getWidth()/2;
        mRight = mRadius + mCenterX;
        mLeft = mCenterX - mRadius;

        mTop = ScreenMetrics.dpToPx(16);
        mCenterY = mRadius +mTop;
        mBottom = mRadius + mCenterY;

        mArcRect = new RectF (mLeft, mTop, mRight, mBottom);
    }

    final int getNextColor(){
        // Wraps before reading, so the index stays in range even after setNum has advanced it.
        if (mColorIndex == mColors.length){
            mColorIndex = 0;
        }
        return mColors[mColorIndex++];
    }

    /**
     * Splits mTotalNum into num segments, starting at mHeadPoint. Each segment gets mTotalNum /
     * num units, and the last also takes the remainder. Example: 25 units and num 3 give lengths
     * 8, 8 and 9. The head's next link is overwritten, so any earlier chain is dropped. Colors
     * continue from the current mColorIndex. A num of 0 throws ArithmeticException at the
     * division.
     */
    private void setNum(int num) {
        //每份颜色可分到的长度
        int lengthCopy = mTotalNum;
        int lengthPerNum = lengthCopy /num;
        int countdown = num;

        CtrlType7Fragment.Point point =  mHeadPoint;

        while(point!=null){
            // On the first turn lengthCopy still equals mTotalNum, so the head keeps its place and
            // gets a color; later turns move to the point created on the turn before.
            if (lengthCopy!=mTotalNum){
                point = point.nextPoint;
            }
            else {
                point.color = getNextColor();
            }

            if (--countdown==0){
                break;
            }

            point.length = lengthPerNum;
            lengthCopy -= lengthPerNum;

            if (mColorIndex==mColors.length){
                mColorIndex=0;
            }
            // New points start at length 0 with the next palette color and link back to their
            // predecessor, which the drag code needs.
            point.nextPoint = new CtrlType7Fragment.Point(0,mColors[mColorIndex++]);
            point.nextPoint.lastPoint = point;
        }
        point.length += lengthCopy;
    }

    private void setTotalNum(int totalNum) {
        mTotalNum = totalNum;
        // Float division, so 7 units give about 51.43 degrees per unit instead of a truncated 51.
        mAnglePerUnit = 360/(float)totalNum;
    }

    public void refresh(){
        invalidate();
    }

    /**
     * setTotalNum must run before setNum, because setNum splits the current mTotalNum.
     */
    public void configure(int totalNum, int num, CircleMode mode) {
        setTotalNum(totalNum);
        setNum(num);
        setCircleMode(mode);
    }

    /**
     * Replaces the whole list; the segment lengths are expected to add up to mTotalNum so that the
     * arcs close the ring.
     */
    public void setPoints(CtrlType7Fragment.Point head) {
        mHeadPoint = head;
        invalidate();
    }

    /**
     * Builds a space-separated lowercase hex string: the point count, then length, red, green and
     * blue for each point, each padded to two digits. One red point of length 24 gives "01 18 ff
     * 00 00". Values above 255 give more than two digits.
     */
    public String encodePoints() {
        StringBuffer sb = new StringBuffer();
        int color;

        CtrlType7Fragment.Point point = mHeadPoint;
        int size = 0;
        while (point!=null){
            size++;
            String hex = Integer.toHexString(point.length);
            sb.append((hex.length() == 1 ? "0" + hex : hex) + " ");
            color = point.color;
            hex = Integer.toHexString(Color.red(color));
            sb.append((hex.length() == 1 ? "0" + hex : hex) + " ");
            hex = Integer.toHexString(Color.green(color));
            sb.append((hex.length() == 1 ? "0" + hex : hex) + " ");
            hex = Integer.toHexString(Color.blue(color));
            sb.append((hex.length() == 1 ? "0" + hex : hex) + " ");

            point = point.nextPoint;
        }

        // Drops the trailing space after the last field; with no points the result is just "00 ".
        if(sb.length()>0){
            sb.deleteCharAt(sb.length() - 1);
        }
        String sizeHex = Integer.toHexString(size);

        return (sizeHex.length() == 1 ? "0" + sizeHex : sizeHex) + " " + sb.toString();
    }

    public int getTotalNum() {
        return mTotalNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.debug(TAG,"Draw Start");

        // -1 marks geometry not yet computed; after the first draw it is not computed again, even
        // if the width changes.
        if (mRadius == -1) {
            initGeometry();
        }

        mPaint.setStyle(Paint.Style.STROKE);

        drawArcs(canvas);

        // Thumbs are drawn after the arcs so that they sit on top, each drawn at its point's
        // position shifted 16 px left and up.
        CtrlType7Fragment.Point point = mHeadPoint;
        while (point != null){
            LogUtils.debug(TAG,"Drawing Point Bitmap");
            canvas.drawBitmap(
                    mThumbBitmap, point.positionX
                            - 16, point.positionY - 16,
                    mPaint);
            point = point.nextPoint;
        }

        if (mShowListener!=null){
            // The listener gets the encoded list on every redraw, including each drag step.
            mShowListener.show(encodePoints());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                mDownX = event.getX();
                mDownY = event.getY();

                LogUtils.debug(TAG,"Touch Down: " + mDownX + ";" +mDownY);

                mLongPressed = false;

                // A thumb hit wins over a ring hit, so a touch near a segment boundary starts a
                // drag, not a color tap.
                mSelectedPoint = findPoint(mDownX, mDownY);

                //点击点
                if (mSelectedPoint != null) {
                    LogUtils.debug(TAG,"Touch Down: is Point");
                    // Drag steps are measured from the thumb's own angle, not from where the
                    // finger landed.
                    mLastAngle = angleOf(mSelectedPoint.positionX,mSelectedPoint.positionY);
                    mDragging = true;
                    mClickPending = true;
                }
                else {
                    //点击区间
                    mSelectedIndex = indexAt(mDownX,mDownY);
                    if (mSelectedIndex==-1){
                        //点击其它区域
                        LogUtils.debug(TAG,"Touch Down: is out Rect");
                    }
                    else {
                        LogUtils.debug(TAG,"Touch Down: is on Rect");
                        mClickPending = true;
                        //查找点击区间所属的点
                        if (mCircleMode == CircleMode.anti_clockwise){
                            // In anticlockwise mode units are counted from the other end; with 24
                            // units, index 2 becomes 21.
                            mSelectedIndex = mTotalNum - 1 - mSelectedIndex;
                        }
                        CtrlType7Fragment.Point point = mHeadPoint;
                        mCumulativeLength = 0;
                        while (point!=null){
                            mCumulativeLength = mCumulativeLength + point.length;
                            // Finds the segment holding the touched unit, the first point whose
                            // running length exceeds the index. With lengths 4 and 4, index 6
                            // picks the second point.
                            if (mCumulativeLength > mSelectedIndex){
                                mSelectedPoint = point;
                                break;
                            }
                            point = point.nextPoint;
                        }

                        // message 1 marks a long press
                        mLongPressHandler.sendEmptyMessageDelayed(1,1500);
                    }
                }

                break;

            case MotionEvent.ACTION_UP:

                LogUtils.debug(TAG, "Action UP");

                // Both a drag and a ring tap set this flag, so an up event with no pending click
                // does nothing.
                if (mClickPending){
                    LogUtils.debug(TAG,"Up Is Click");

                    mClickPending= false;
                    mLongPressHandler.removeMessages(1);

                    if (mLongPressed){
                        LogUtils.debug(TAG,"Up is Long Click");
                        mLongPressed = false;
                    }
                    else {

                        /*
                         * 移动点位置
                         */
                        if (mDragging){
                            LogUtils.debug(TAG,"Up is MOVE");
                            mDragging = false;
                            // A segment dragged down to length 0 is unlinked from the list. If
                            // instead its predecessor reached 0, the predecessor is removed; when
                            // that predecessor was the head, the dragged point becomes the new
                            // head.
                            if (mSelectedPoint.length == 0){
                                if (mSelectedPoint.nextPoint==null){
                                    mSelectedPoint.lastPoint.nextPoint = null;
                                }
                                else {
                                    mSelectedPoint.lastPoint.nextPoint = mSelectedPoint.nextPoint;
                                    mSelectedPoint.nextPoint.lastPoint = mSelectedPoint.lastPoint;
                                }
                            }
                            else if(mSelectedPoint.lastPoint.length == 0){
                                if (mSelectedPoint.lastPoint.lastPoint==null){
                                    mHeadPoint = mSelectedPoint;
                                    mSelectedPoint.lastPoint = null;
                                }
                                else {
                                    mSelectedPoint.lastPoint.lastPoint.nextPoint = mSelectedPoint;
                                    mSelectedPoint.lastPoint = mSelectedPoint.lastPoint.lastPoint;
                                }
                            }
                        }
                        /*
                         *  点击点
                         */
                        else {
                            LogUtils.debug(TAG,"Up is Change Color");
                            // A ring tap changes the color only if the finger moved less than 8 px
                            // between down and up.
                            double distance = Math.sqrt((mDownX-event.getX())*(mDownX-event.getX())+(mDownY-event.getY())*(mDownY-event.getY()));
                            if (distance<8 && mColorListener!=null){
                                mColorListener.changePointColor(mSelectedPoint);
                            }
                        }
                    }


                }

                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                //点拖动
                if (mDragging){
                    float angle = angleOf(x, y);

                    // A jump of more than 270 degrees means the finger crossed twelve o'clock, for
                    // example from 359 to 1. The reference is reset with no unit moved.
                    if (Math.abs(angle- mLastAngle) > 270){
                        mLastAngle = angle;
                        break;
                    }
                    else if(Math.abs(angle - mLastAngle) > mAnglePerUnit){
                        if (angle > mLastAngle){
                            // Clockwise, moving forward moves the boundary ahead: the selected
                            // segment gives one unit to the one before it. The length checks keep
                            // both lengths at 0 or above.
                            if (mCircleMode == CircleMode.clockwise){
                                if (mSelectedPoint.length>0){
                                    mSelectedPoint.length--;
                                    mSelectedPoint.lastPoint.length++;
                                }
                            }
                            else {
                                if (mSelectedPoint.lastPoint.length>0){
                                    mSelectedPoint.lastPoint.length--;
                                    mSelectedPoint.length++;
                                }
                            }
                            mLastAngle += mAnglePerUnit;
                        }
                        else {
                            if (mCircleMode == CircleMode.clockwise){
                                if (mSelectedPoint.lastPoint.length>0){
                                    mSelectedPoint.lastPoint.length--;
                                    mSelectedPoint.length++;
                                }
                            }
                            else {
                                if (mSelectedPoint.length > 0){
                                    mSelectedPoint.length--;
                                    mSelectedPoint.lastPoint.length++;
                                }
                            }

                            mLastAngle -= mAnglePerUnit;
                        }

                    }
                    // Redraws on every move while dragging, even when no unit changed.
                    this.invalidate();
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel stops the drag without the cleanup that the up event does, so a segment
                // left at length 0 stays in the list.
                mClickPending = false;
                mDragging = false;
                mLongPressHandler.removeMessages(1);
                break;
        }
        return true;
    }

    public void setChangeColorListener(CtrlType7Fragment.ChangePointColorListener listener) {
        mColorListener = listener;
    }

    public void setCircleMode(CircleMode mode) {
        mCircleMode = mode;
    }

    public void setShowListener(RectLampColorSelector.ShowListener listener) {
        mShowListener = listener;
    }
}
