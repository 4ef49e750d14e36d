/*
 * Draws a rectangular lamp outline split into topCount, rightCount, bottomCount and leftCount
 * units, and lets the user share those units among a doubly linked list of coloured Points, each
 * owning length consecutive units. drawSegments walks the outline from the top-left corner,
 * clockwise or anticlockwise according to the static rectMode, draws each point's run in its
 * colour and stores where that run starts. onTouchEvent reads those stored starts to pick, drag or
 * recolour points. configure or setPointList builds the list before drawing, and every draw hands
 * the encodePoints hex command to showListener.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment.ChangePointColorListener;
import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment.Point;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

public class RectLampColorSelector extends View {

    /**
     * Walk order of units. clockwise runs top left-to-right, right downward, bottom right-to-left,
     * then left upward; anti_clockwise runs left downward, bottom left-to-right, right upward,
     * then top right-to-left.
     */
    public enum RectMode {
        clockwise
        , anti_clockwise
    }

    static final String TAG = RectLampColorSelector.class.getCanonicalName();
    /**
     * Static, so setRectMode on any instance changes the walk order for every instance.
     */
    private static RectMode rectMode = RectMode.clockwise;

    /**
     * Colours handed out in turn by getNextColor and setNum; colorIndex wraps back to 0 after the
     * fifth entry.
     */
    private static int[] palette = {0xffff0000, 0xffffff00, 0xffcccccc, 0xff0000ff, 0xff00ff00};
    /**
     * -1 marks the geometry as not yet computed; onDraw calls initRect while rectWidth is still
     * -1.
     */
    private float rectWidth = -1;
    private float rectHeight = -1;
    private float rectLeft = -1;
    private float rectRight = -1;

    private float rectTop = -1;
    private float rectBottom = -1;

    /**
     * Units per edge; setSegmentCounts keeps their sum in totalNum.
     */
    private int topCount = 0;
    private int bottomCount = 0;
    private int leftCount = 0;
    private int rightCount = 0;

    /**
     * rectHeight = rectWidth * 0.75, so a width of 200 dp gives a height of 150 dp.
     */
    private float heightRatio = 0.75f;

    private Paint paint = null;
    private Context context = null;

    /**
     * Total units around the outline; setNum divides this among the points.
     */
    private int totalNum = 1;

    /**
     * List head. drawSegments, encodePoints and the touch code start here, and onTouchEvent
     * replaces it when a zero-length head is removed.
     */
    Point headPoint = new Point();
    /**
     * Running pen position while drawSegments walks the outline.
     */
    private float currentX = 0;
    private float currentY = 0;

    /**
     * Next palette slot used by getNextColor and setNum.
     */
    int colorIndex = 0;
    private Bitmap thumbBitmap = null;

    private ChangePointColorListener changeColorListener = null;

    private ShowListener showListener = null;

    /**
     * Pixel length of one unit on each edge. These starting values come from the -1 geometry and
     * zero counts; drawSegments recomputes all four on every draw, and onTouchEvent measures
     * finger movement against them.
     */
    float topStep = rectWidth / topCount;
    float rightStep = rectHeight / rightCount;

    float bottomStep = rectWidth / bottomCount;
    float leftStep = rectHeight / leftCount;

    /**
     * Receives the delayed long-press message 1 posted in onTouchEvent.
     */
    private Handler handler = new ColorSelectorHandler(this);


    /**
     * Receives the encodePoints string after each onDraw.
     */
    public interface ShowListener {
        void show(String cmdString);
    }


    /**
     * Each constructor creates the Paint and initialises ScreenMetrics, which initRect and
     * drawSegments need for dp-to-px conversion.
     */
    public RectLampColorSelector(Context context) {
        super(context);
        paint = new Paint();
        this.context = context;
        ScreenMetrics.initDisplayMetrics(context);
    }

    public RectLampColorSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        this.context = context;
        ScreenMetrics.initDisplayMetrics(context);
    }

    public RectLampColorSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        this.context = context;
        ScreenMetrics.initDisplayMetrics(context);
    }


    /**
     * Returns the first point after the head whose stored start lies within 40 px of (x, y) on
     * both axes, else null. The head is never returned, so a picked point always follows another
     * point, whose lastPoint link the drag and delete code reads.
     */
    private Point findPointAt(float x, float y) {
        Point findPoint = headPoint.nextPoint;
        while (findPoint != null) {
            if (Math.abs(x - findPoint.positionX) < 40 && Math.abs(y - findPoint.positionY) < 40) {
                return findPoint;
            }
            findPoint = findPoint.nextPoint;
        }
        return null;
    }


    /**
     * Parameters arrive in clockwise order; e.g. 4, 3, 4, 3 gives totalNum 14.
     */
    private void setSegmentCounts(int topCount, int rightCount, int bottomCount, int leftCount) {
        this.topCount = topCount;
        this.leftCount = leftCount;
        this.rightCount = rightCount;
        this.bottomCount = bottomCount;
        totalNum = topCount + leftCount + rightCount + bottomCount;
    }

    /**
     * Draws each point's run and records its start through setXY. The local counters hold the
     * units still undrawn on each edge; a point takes units from the current edge and, if it
     * reaches the corner, carries the rest onto the next edge. Example: clockwise on a 200x150 px
     * rectangle with counts 4, 3, 4, 3, every step is 50 px; a head of length 6 takes all 4 top
     * units to (right, top), then 2 right units to (right, top+100), where the next point starts.
     */
    private void drawSegments(Canvas canvasDraw) {
        // Start at the top-left corner.
        currentX = rectLeft;
        currentY = rectTop;
        int _topCount = this.topCount;
        int _rightCount = this.rightCount;
        int _bottomCount = this.bottomCount;
        int _leftCount = this.leftCount;
        topStep = rectWidth / _topCount;
        rightStep = rectHeight / _rightCount;
        bottomStep = rectWidth / _bottomCount;
        leftStep = rectHeight / _leftCount;
        // Starting at the head puts the head's run at the top-left corner.
        Point worksPoint = headPoint;
        // 8 dp stroke; onDraw later draws the thumb bitmaps with this same Paint.
        paint.setStrokeWidth(ScreenMetrics.dpToPx(8f));
        float tempCurrentX;
        float tempCurrentY;

        if (rectMode == RectMode.clockwise) {          //Direction clockwise

            while (worksPoint != null) {
                int segCount = worksPoint.length;
                worksPoint.setXY(currentX, currentY);
                paint.setColor(worksPoint.color);
                while (_topCount > 0 && segCount > 0) {
                    tempCurrentX = currentX;
                    // When the point covers all remaining units of this edge, it draws to the
                    // corner and carries the leftover segCount onward; otherwise it stops partway,
                    // and the edge keeps the difference for the next point.
                    if (segCount >= _topCount) {
                        currentX += topStep * _topCount;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        segCount -= _topCount;
                        _topCount = 0;
                        LogUtils.debug(TAG, "UP End");
                    } else {
                        currentX += topStep * segCount;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        _topCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw UP");
                        break;
                    }
                }
                while (_rightCount > 0 && segCount > 0) {
                    tempCurrentY = currentY;
                    if (segCount >= _rightCount) {
                        currentY += rightStep * _rightCount;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        segCount -= _rightCount;
                        _rightCount = 0;
                        LogUtils.debug(TAG, "Right End");
                    } else {
                        currentY += rightStep * segCount;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        _rightCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw Right");
                        break;
                    }
                }
                // The bottom edge runs right to left, so x shrinks by bottomStep per unit.
                while (_bottomCount > 0 && segCount > 0) {
                    tempCurrentX = currentX;
                    if (segCount >= _bottomCount) {
                        currentX -= _bottomCount * bottomStep;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        segCount -= _bottomCount;
                        _bottomCount = 0;
                        LogUtils.debug(TAG, "Down End");
                    } else {
                        currentX -= segCount * bottomStep;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        _bottomCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw Down");
                        break;
                    }
                }
                // The left edge runs upward, back to the top-left corner.
                while (_leftCount > 0 && segCount > 0) {
                    tempCurrentY = currentY;
                    if (segCount >= _leftCount) {
                        currentY -= _leftCount * leftStep;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        segCount -= _leftCount;
                        _leftCount = 0;
                        LogUtils.debug(TAG, "Left End");
                    } else {
                        currentY -= segCount * leftStep;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        _leftCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw Left");
                        break;
                    }
                }
                // A point moves on only once all its units are drawn, so lengths must sum to at
                // most totalNum. The next point starts at the current pen position; a zero-length
                // point draws nothing and shares its start with the point after it.
                if (segCount == 0 && worksPoint != null) {
                    worksPoint = worksPoint.nextPoint;
                    LogUtils.debug(TAG, "Next Point");
                    if (worksPoint != null) {
                        worksPoint.setXY(currentX, currentY);
                    }
                }
                LogUtils.debug(TAG, "Drawing");
            }
        } else {
            // Anticlockwise walk from the same top-left corner: left edge downward, bottom left to
            // right, right edge upward, top right to left.
            while (worksPoint != null) {
                int segCount = worksPoint.length;
                worksPoint.setXY(currentX, currentY);
                paint.setColor(worksPoint.color);
                while (_leftCount > 0 && segCount > 0) {
                    tempCurrentY = currentY;
                    if (segCount >= _leftCount) {
                        currentY += _leftCount * leftStep;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        segCount -= _leftCount;
                        _leftCount = 0;
                        LogUtils.debug(TAG, "Left End");
                    } else {
                        currentY += segCount * leftStep;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        _leftCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw Left");
                        break;
                    }
                }
                while (_bottomCount > 0 && segCount > 0) {
                    tempCurrentX = currentX;
                    if (segCount >= _bottomCount) {
                        currentX += _bottomCount * bottomStep;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        segCount -= _bottomCount;
                        _bottomCount = 0;
                        LogUtils.debug(TAG, "Down End");
                    } else {
                        currentX += segCount * bottomStep;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        _bottomCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw Down");
                        break;
                    }
                }
                while (_rightCount > 0 && segCount > 0) {
                    tempCurrentY = currentY;
                    if (segCount >= _rightCount) {
                        currentY -= _rightCount * rightStep;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        segCount -= _rightCount;
                        _rightCount = 0;
                        LogUtils.debug(TAG, "Right End");
                    } else {
                        currentY -= segCount * rightStep;
                        canvasDraw.drawLine(currentX, tempCurrentY, currentX, currentY, paint);
                        _rightCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw Right");
                        break;
                    }
                }
                while (_topCount > 0 && segCount > 0) {
                    tempCurrentX = currentX;
                    if (segCount >= _topCount) {
                        currentX -= topStep * _topCount;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        segCount -= _topCount;
                        _topCount = 0;
                        LogUtils.debug(TAG, "UP End");
                    } else {
                        currentX -= topStep * segCount;
                        canvasDraw.drawLine(tempCurrentX, currentY, currentX, currentY, paint);
                        _topCount -= segCount;
                        segCount = 0;
                        LogUtils.debug(TAG, "Draw UP");
                        break;
                    }
                }
                if (segCount == 0 && worksPoint != null) {
                    worksPoint = worksPoint.nextPoint;
                    LogUtils.debug(TAG, "Next Point");
                    if (worksPoint != null) {
                        worksPoint.setXY(currentX, currentY);
                    }
                }
                LogUtils.debug(TAG, "Drawing");
            }
        }
    }

    // Index of the unit under (x, y) counted along the outline, or -1 when (x, y) is off the rectangle
    private int locatePosition(float x, float y) {
        int retVal = -1;
        // Hit test: (x, y) must lie within 40 px of an edge line and inside that edge's span.
        if ((Math.abs(y - rectTop) < 40 && x >= rectLeft && x <= rectRight)
                || (Math.abs(y - rectBottom) < 40 && x >= rectLeft && x <= rectRight)
                || (Math.abs(x - rectLeft) < 40 && y >= rectTop && y <= rectBottom)
                || (Math.abs(x - rectRight) < 40 && y >= rectTop && y <= rectBottom)) {
            retVal = 0;
            // Edges are tested in walk order, so near a corner the earlier edge wins. The index is
            // the unit count of the edges before it plus the rounded distance from that edge's
            // walk start. Example: clockwise, left 100, width 200, topCount 4; x = 160 on the top
            // edge gives round(60 / 50) = 1.
            if (rectMode == RectMode.clockwise) {
                if (Math.abs(y - rectTop) < 40) {
                    retVal = Math.round((x - rectLeft) / (rectWidth / topCount));
                } else if (Math.abs(x - rectRight) < 40) {
                    retVal = topCount + Math.round((y - rectTop) / (rectHeight / rightCount));
                } else if (Math.abs(y - rectBottom) < 40) {
                    retVal = topCount + rightCount + Math.round((rectRight - x) / (rectWidth / bottomCount));
                } else if (Math.abs(x - rectLeft) < 40) {
                    retVal = topCount + rightCount + bottomCount + Math.round((rectBottom - y) / (rectHeight / leftCount));
                }
            } else {
                if (Math.abs(x - rectLeft) < 40) {
                    retVal = Math.round((y - rectTop) / (rectHeight / leftCount));
                } else if (Math.abs(y - rectBottom) < 40) {
                    retVal = leftCount + Math.round((x - rectLeft) / (rectWidth / bottomCount));
                } else if (Math.abs(x - rectRight) < 40) {
                    retVal = leftCount + bottomCount + Math.round((rectBottom - y) / (rectHeight / rightCount));
                } else if (Math.abs(y - rectTop) < 40) {
                    retVal = leftCount + bottomCount + rightCount + Math.round((rectRight - x) / (rectWidth / topCount));
                }
            }

        }
        return retVal;
    }

    final int countPoints(Point points) {
        int num = 0;
        Point countPoint = points;
        while (countPoint != null) {
            num++;
            countPoint = countPoint.nextPoint;
        }
        return num;
    }

    /**
     * Builds a 200 dp x 150 dp rectangle centred horizontally, 16 dp below the view top. It uses
     * getWidth(), so onDraw calls it only after layout.
     */
    private void initRect() {
        LogUtils.debug(TAG, "Init()");
        thumbBitmap = BitmapUtils.decodeScaledResource(context, R.drawable.seek_thumb_normal,16,16);

        rectWidth = ScreenMetrics.dpToPx(200f);
        rectHeight = rectWidth * heightRatio;
        rectLeft = getWidth() / 2 - rectWidth / 2f;
        rectTop = ScreenMetrics.dpToPx(16f);
        rectRight = rectLeft + rectWidth;
        rectBottom = rectTop + rectHeight;
    }

    /**
     * Returns palette entries at indices 0 to 4, then starts again at 0.
     */
    final int getNextColor() {
        if (colorIndex == palette.length) {
            colorIndex = 0;
        }
        return palette[colorIndex++];
    }

    /**
     * Splits totalNum units among setNum points, building the list from the head. Each point gets
     * totalNum / setNum units, and the last also gets the remainder. Example: totalNum 14 and
     * setNum 4 give unit 3, so three points hold 3 and the fourth has 5 added. setNum must be
     * positive, because 0 throws ArithmeticException at the division; setNum 1 adds all units to
     * the head's length.
     */
    private void setNum(int setNum) {
        int numValue = totalNum;
        int unit = numValue / setNum;
        Point worksPoint = headPoint;
        while (worksPoint != null) {
            // The first pass colours the head point; later passes move on to the point appended last.
            if (numValue != totalNum) {
                worksPoint = worksPoint.nextPoint;
            } else {
                worksPoint.color = getNextColor();
            }
            // Counts down the points still to place; the last point breaks out before it gets unit
            // or a successor.
            setNum--;
            if (setNum == 0) {
                break;
            }
            worksPoint.length = unit;

            numValue -= unit;

            if (colorIndex == palette.length) {
                colorIndex = 0;
            }

            // Appends a point with the next palette colour and links it back, so the drag code can
            // reach its predecessor.
            worksPoint.nextPoint = new Point(0, palette[colorIndex++]);
            worksPoint.nextPoint.lastPoint = worksPoint;
        }
        // Adds the units left over by the integer division to the last point's length.
        worksPoint.length += numValue;
    }


    //    ****************************************
//    **************************public method
//    ****************************************
    public void refresh() {
        // The redraw also sends the current encoding to showListener.
        invalidate();
    }

    /**
     * setSegmentCounts runs first because setNum divides the totalNum it computes; the totalNum
     * argument here is the number of points, not units. Nothing redraws until refresh or another
     * invalidate.
     */
    public void configure(int topNum, int rightNum, int bottomNum, int leftNum, int totalNum, RectMode rectMode) {
        setSegmentCounts(topNum, rightNum, bottomNum, leftNum);
        setNum(totalNum);
        setRectMode(rectMode);
    }

    /**
     * Replaces the whole list; the new points get their positions on the next draw.
     */
    public void setPointList(Point headPoint) {
        this.headPoint = headPoint;
        invalidate();
    }


    /**
     * Builds the command string: the point count, then for each point its length, red, green and
     * blue, each as two lowercase hex digits, all separated by spaces. Example: lengths 3 and 11
     * with colours 0xffff0000 and 0xffffff00 give 02 03 ff 00 00 0b ff ff 00. Values above 255
     * print more than two digits, and alpha is not sent.
     */
    public String encodePoints() {
        StringBuffer strBuffer = new StringBuffer();
        int count = 0;
        Point worksPoint = headPoint;
        while (worksPoint != null) {
            count++;
            //length
            String hexStr = Integer.toHexString(worksPoint.length);
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            strBuffer.append(hexStr).append(" ");
            //color bit24   R G B
            hexStr = Integer.toHexString(Color.red(worksPoint.color));
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            strBuffer.append(hexStr).append(" ");
            hexStr = Integer.toHexString(Color.green(worksPoint.color));
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            strBuffer.append(hexStr).append(" ");
            hexStr = Integer.toHexString(Color.blue(worksPoint.color));
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            strBuffer.append(hexStr).append(" ");
            worksPoint = worksPoint.nextPoint;
        }
        // Drops the trailing space; with no points, the result is 00 followed by a space.
        if (strBuffer.length() > 0) {
            strBuffer.deleteCharAt(strBuffer.length() - 1);
        }
        String cmdString = Integer.toHexString(count);
        if (cmdString.length() == 1) {
            cmdString = "0" + cmdString;
        }
        return cmdString + " " + strBuffer.toString();
    }

    public int getTotalNum() {
        return totalNum;
    }
//    *************************** public method
//    **********************************************************************************************************************************
//     end

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.debug(TAG, "Draw Start");
        // The geometry needs the laid-out width, so it is built on the first draw.
        if (rectWidth == -1) {
            initRect();
        }
        // drawSegments stores every point's position before the thumbs are drawn there.
        drawSegments(canvas);
        Point worksPoint = headPoint;
        while (worksPoint != null) {
            LogUtils.debug(TAG, "Drawing Point Bitmap");
            // Each thumb's top-left corner sits 16 px up and 16 px left of the point's start.
            canvas.drawBitmap(thumbBitmap, worksPoint.positionX - 16, worksPoint.positionY - 16, paint);
            worksPoint = worksPoint.nextPoint;
        }
        if (showListener != null) {
            // Every draw, including each drag step, sends the encoding.
            showListener.show(encodePoints());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * touchActive marks a gesture that began on a thumb or on the outline; moving marks one that
     * began on a thumb.
     */
    private boolean touchActive = false;
    boolean longPressed = false;
    private boolean moving = false;
    Point selectedPoint = null;

    //-1  no position
    int hitIndex = -1;

    /**
     * Running sum of lengths, used to map hitIndex to a point.
     */
    int accumulated = 0;
    private float downX = -1;
    private float downY = -1;
    /**
     * Drag reference: starts at the thumb's position and shifts one unit step each time a unit
     * changes owner.
     */
    float dragX = 0;
    float dragY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                LogUtils.debug(TAG, "Touch Down: " + downX + ";" + downY);
                longPressed = false;
                // A thumb within 40 px takes priority over the outline beneath it.
                selectedPoint = findPointAt(downX, downY);
                if (selectedPoint != null) {
                    LogUtils.debug(TAG, "Touch Down: is Point");
                    dragX = selectedPoint.positionX;
                    dragY = selectedPoint.positionY;
                    moving = true;
                    touchActive = true;
                } else {
                    // Away from any thumb, the touch maps the unit under the finger to the point
                    // covering it and arms a 1000 ms long press.
                    hitIndex = locatePosition(downX, downY);
                    if (hitIndex == -1) {
                        LogUtils.debug(TAG, "Touch Down: is out Rect");
                    } else {
                        LogUtils.debug(TAG, "Touch Down: is on Rect");
                        touchActive = true;
                        Point accontPoint = headPoint;
                        accumulated = 0;
                        // Example: lengths 3, 3, 3, 5 and hitIndex 7 give sums 3, 6, 9, so the
                        // third point is chosen; if no sum passes hitIndex, selectedPoint stays
                        // null.
                        while (accontPoint != null) {
                            accumulated += accontPoint.length;
                            if (accumulated > hitIndex) {
                                selectedPoint = accontPoint;
                                break;
                            }
                            accontPoint = accontPoint.nextPoint;
                        }
                        // Message 1 arrives only if UP or CANCEL has not removed it within 1000
                        // ms.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                LogUtils.debug(TAG, "Action UP");
                // A long press is handled before a move, and a move before a tap.
                if (touchActive) {
                    LogUtils.debug(TAG, "Up Is Click");
                    touchActive = false;
                    handler.removeMessages(1);
                    if (longPressed) {
                        LogUtils.debug(TAG, "Up is Long Click");
                        longPressed = false;
                    } else if (moving) {
                        LogUtils.debug(TAG, "Up is MOVE");
                        moving = false;
                        // The selected point is empty, so it is unlinked and its neighbours are
                        // joined.
                        if (selectedPoint.length == 0)//delete this point
                        {
                            if (selectedPoint.nextPoint == null)//last point
                            {
                                selectedPoint.lastPoint.nextPoint = null;
                            } else {
                                selectedPoint.lastPoint.nextPoint = selectedPoint.nextPoint;
                                selectedPoint.nextPoint.lastPoint = selectedPoint.lastPoint;
                            }
                        } else if (selectedPoint.lastPoint.length == 0)//delete last point
                        {
                            // The predecessor shrank to zero, so it is unlinked; if it was the
                            // head, the selected point becomes the new head.
                            if (selectedPoint.lastPoint.lastPoint == null) //if it`s the head point.
                            {
                                headPoint = selectedPoint;
                                selectedPoint.lastPoint = null;
                            } else {
                                selectedPoint.lastPoint.lastPoint.nextPoint = selectedPoint;
                                selectedPoint.lastPoint = selectedPoint.lastPoint.lastPoint;
                            }
                        }
                    } else {
                        LogUtils.debug(TAG, "Up is Change Color");
                        if (changeColorListener != null) {
                            // Outline tap: the listener receives the point that covers the tapped
                            // unit.
                            changeColorListener.changePointColor(selectedPoint);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float upMoveX;
                float upMoveY;
                // Finger offset from the drag reference; the larger axis decides whether
                // top/bottom or left/right movement is tested.
                upMoveX = event.getX() - dragX;
                upMoveY = event.getY() - dragY;
                if (moving) {
                    if (Math.abs(upMoveX) >= Math.abs(upMoveY)) {//Horizontal
                        // Exact float comparison with the start stored by drawSegments, so the
                        // thumb must sit exactly on the top line.
                        if (selectedPoint.positionY == rectTop)//top
                        {
                            // Each MOVE event moves at most one unit, once the finger is a full
                            // step away. Clockwise on the top edge, dragging 50 px right with
                            // topStep 50 moves one unit from this point to its predecessor,
                            // shifting the boundary right, and dragX follows by 50 px.
                            if (Math.abs(upMoveX) >= topStep) {
                                if ((upMoveX > 0 && rectMode == RectMode.clockwise) || (upMoveX < 0 && rectMode == RectMode.anti_clockwise)) {
                                    // Lengths never drop below 0; a zero-length point stays in the
                                    // list until ACTION_UP removes it.
                                    if (selectedPoint.length > 0) {
                                        selectedPoint.length--;
                                        selectedPoint.lastPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragX += topStep;
                                    } else {
                                        dragX -= topStep;
                                    }
                                } else if ((upMoveX < 0 && rectMode == RectMode.clockwise) || (upMoveX > 0 && rectMode == RectMode.anti_clockwise)) {
                                    if (selectedPoint.lastPoint.length > 0) {
                                        selectedPoint.lastPoint.length--;
                                        selectedPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragX -= topStep;
                                    } else {
                                        dragX += topStep;
                                    }
                                }
                            }
                        } else if (selectedPoint.positionY == rectBottom) {
                            // The bottom edge runs opposite to the top in both modes, so the same
                            // finger direction moves units the other way: clockwise, dragging
                            // right grows this point at the predecessor's expense.
                            if (Math.abs(upMoveX) >= bottomStep) {
                                if ((upMoveX > 0 && rectMode == RectMode.clockwise) || (upMoveX < 0 && rectMode == RectMode.anti_clockwise)) {
                                    if (selectedPoint.lastPoint.length > 0) {
                                        selectedPoint.lastPoint.length--;
                                        selectedPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragX += bottomStep;
                                    } else {
                                        dragX -= bottomStep;
                                    }
                                } else if ((upMoveX < 0 && rectMode == RectMode.clockwise) || (upMoveX > 0 && rectMode == RectMode.anti_clockwise)) {
                                    if (selectedPoint.length > 0) {
                                        selectedPoint.length--;
                                        selectedPoint.lastPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragX -= bottomStep;
                                    } else {
                                        dragX += bottomStep;
                                    }
                                }
                            }
                        }
                    } else {//Vertical

                        if (selectedPoint.positionX == rectLeft)    //left
                        {
                            // Clockwise, the left edge runs upward, so dragging down takes a unit
                            // from the predecessor.
                            if (Math.abs(upMoveY) > leftStep) {
                                if ((upMoveY > 0 && rectMode == RectMode.clockwise) || (upMoveY < 0 && rectMode == RectMode.anti_clockwise)) {
                                    if (selectedPoint.lastPoint.length > 0) {
                                        selectedPoint.lastPoint.length--;
                                        selectedPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragY += leftStep;
                                    } else {
                                        dragY -= leftStep;
                                    }
                                } else if ((upMoveY < 0 && rectMode == RectMode.clockwise) || (upMoveY > 0 && rectMode == RectMode.anti_clockwise)) {
                                    if (selectedPoint.length > 0) {
                                        selectedPoint.length--;
                                        selectedPoint.lastPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragY -= leftStep;
                                    } else {
                                        dragY += leftStep;
                                    }
                                }
                            }
                        } else if (selectedPoint.positionX == rectRight) {
                            // Clockwise, the right edge runs downward, so dragging down gives a
                            // unit to the predecessor.
                            if (Math.abs(upMoveY) > rightStep) {
                                if ((upMoveY > 0 && rectMode == RectMode.clockwise) || (upMoveY < 0 && rectMode == RectMode.anti_clockwise)) {
                                    if (selectedPoint.length > 0) {
                                        selectedPoint.length--;
                                        selectedPoint.lastPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragY += rightStep;
                                    } else {
                                        dragY -= rightStep;
                                    }
                                } else if ((upMoveY < 0 && rectMode == RectMode.clockwise) || (upMoveY > 0 && rectMode == RectMode.anti_clockwise)) {
                                    if (selectedPoint.lastPoint.length > 0) {
                                        selectedPoint.lastPoint.length--;
                                        selectedPoint.length++;
                                    }
                                    if (rectMode == RectMode.clockwise) {
                                        dragY -= rightStep;
                                    } else {
                                        dragY += rightStep;
                                    }
                                }
                            }
                        }
                    } //Vertical end
                    // The redraw recomputes positions, so the thumb follows the new boundary.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without unlinking zero-length points or recolouring.
                touchActive = false;
                moving = false;
                handler.removeMessages(1);
                break;
        }
        return true;
    }


    public void setChangeColorListener(ChangePointColorListener changeColorListener) {
        this.changeColorListener = changeColorListener;
    }

    public void setRectMode(RectMode rectMode) {
        this.rectMode = rectMode;
    }

    public void setShowListener(ShowListener listener) {
        this.showListener = listener;
    }
}
