/*
 * Draws a horizontal bar split into coloured segments, held as a doubly linked list of Point nodes
 * headed by rootPoint, where each node's length counts units of unitWidth pixels. configure sizes
 * the units and builds the list. onDraw lays the segments end to end, stores each node's start on
 * it, marks every boundary after the head with a thumb bitmap, then reports encodePoints to the
 * show listener. Touches drag a boundary one unit at a time, remove segments shrunk to zero on
 * release, or pass a tapped segment to the colour listener. A press on the bar also posts message
 * 1 to the handler after 800 ms.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;
import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment;
import com.sn.shome.app.fragment.ctrl.CtrlType7Fragment.Point;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

public class LineColorSelector extends View {
	static final String TAG = LineColorSelector.class.getCanonicalName();
	private static int[] palette = { 
			Color.RED, Color.YELLOW, Color.LTGRAY,Color.BLUE,Color.GREEN
    };
	/**
	 * X at which the dragged boundary last stepped; the finger must get two thirds of a unit away
	 * from it to step again.
	 */
	private float pointStartX;
	
	private float usableWidth = -1f;
	private float startX = -1f;
	private float endX = -1f;
	private float lineY = -1f;
	private float initialLineY = -1f;
	private float unitWidth = -1f;
	/**
	 * Number of units across the whole bar, which setNum shares out among the segments.
	 */
	private int totalNum = 1;
	private Paint paint = null;
	private Context context = null;
	
	CtrlType7Fragment.Point rootPoint = new Point();
	
	private float cursorX = -1f;
	private float cursorY = -1f;
	/**
	 * Next palette slot, shared by setNum and getNextColor so colours keep cycling across calls.
	 */
	int colorIndex = 0;
	private Bitmap thumbBitmap = null;

	private CtrlType7Fragment.ChangePointColorListener changeColorListener = null;
	private RectLampColorSelector.ShowListener showListener = null;
	private Handler handler = new LineSelectorHandler(this);
	private float downX = -1f;
	private float downY = -1f;
	private boolean touchActive = false;
	boolean isLongClick = false;
	private boolean isDragging = false;
	Point selectedPoint = null;
	int selectedOffset = -1;
	int accumulatedLength = 0;

	public LineColorSelector(Context context) {
		super(context);
		paint = new Paint();
		this.context = context;
		ScreenMetrics.initDisplayMetrics(context);
	}

	public LineColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		this.context = context;
		ScreenMetrics.initDisplayMetrics(context);
	}

	public LineColorSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		this.context = context;
		ScreenMetrics.initDisplayMetrics(context);
	}
	


	/**
	 * Hit-tests boundary thumbs only. The walk starts after the head, so the bar's left edge can't
	 * be grabbed, and the first node within 64 px horizontally and 256 px vertically wins.
	 * Positions come from the last drawSegments pass.
	 */
	private Point findPointAt(float eventX, float eventY) {
		Point nextPoint = rootPoint.nextPoint;
		while (nextPoint != null) {
			if (Math.abs(eventX - nextPoint.positionX) < 64
					&& Math.abs(eventY - nextPoint.positionY) < 256) {
				return nextPoint;
			}
			nextPoint = nextPoint.nextPoint;
		}
		return null;
	}
	
	/**
	 * If dpToPx(32) is 64 and dpToPx(64) is 128, a totalWidth of 1000 leaves 808 px, and max 101
	 * gives unitWidth 8.
	 */
	private void updateLayout(int max,int totalWidth) {
		int allUseablePixels = totalWidth - ScreenMetrics.dpToPx(32f);
		totalNum = max;
		usableWidth = allUseablePixels - ScreenMetrics.dpToPx(64f);
		unitWidth = usableWidth / (float)max;
	}

	private void drawSegments(Canvas canvas) {
		// Each node is given its segment's left end as its position, which findPointAt and the
		// thumbs rely on; coordinates are truncated to whole pixels.
		cursorX = (int) startX;
		cursorY = (int) lineY;
		Point segment = rootPoint;
		paint.setStrokeWidth(32f);
		while (segment != null) {
			int segmentLength = segment.length;
			segment.setXY(cursorX, cursorY);
			paint.setColor(segment.color);
			float scrolledLength = (float) (segmentLength * unitWidth);
			canvas.drawLine(cursorX, cursorY, cursorX + scrolledLength,
					cursorY, paint);
			cursorX += scrolledLength;
			if (segment != null) {
				segment = segment.nextPoint;
				LogUtils.debug(TAG, "Next Point");
				if (segment != null) {
					segment.setXY(cursorX, cursorY);
				}
			}
			LogUtils.debug(TAG, "Drawing");
		}
	}

	/**
	 * Returns -1 more than 256 px above or below the bar or outside startX..endX. Otherwise it
	 * returns the unit rounded up: with unitWidth 8, a touch 20 px right of startX gives ceil(2.5)
	 * = 3, and a touch exactly at startX gives 0.
	 */
	private int unitAt(float eventX, float eventY) {
		return (Math.abs(eventY - lineY) > 256 || eventX > endX || eventX < startX) ? -1
				: (int) Math.ceil((eventX - startX) / unitWidth);
	}

	final int countPoints(Point head) {
		Point temp = head;
		int num = 0;
		while (temp != null) {
			num++;
			temp = temp.nextPoint;
		}
		return num;
	}
	
	/**
	 * Runs once, from the first onDraw. endX depends on usableWidth, so configure must have run
	 * first. The thumb is scaled to 32 px square, which is why onDraw offsets it by 16.
	 */
	private void initDrawing() {
		LogUtils.debug(TAG, "Init()");
		
		thumbBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.seek_thumb_normal);
		thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, 32, 32, true);
		startX = ScreenMetrics.dpToPx(32f);
		endX = startX + usableWidth;
		lineY = initialLineY = ScreenMetrics.dpToPx(80f);
		
		cursorX = startX;
		cursorY = lineY;
	}

	/**
	 * Wraps back to the first of the five palette colours once the index passes the end.
	 */
	final int getNextColor() {
		if (colorIndex == palette.length) {
			colorIndex = 0;
		}
		return palette[colorIndex++];
	}

	// Splits the total length into equal segments; the last one takes the remainder.
	private void setNum(int segments) {
		int rightLength = totalNum;
		// Trace with totalNum 10 and segments 3: length is 3, the head gets 3, a second node gets
		// 3, and a third is appended before the loop breaks, so the remaining 4 go to it. segments
		// must be at least 1, since 0 makes this division throw ArithmeticException.
		int length = rightLength / segments;
		Point point = rootPoint;
		while (point != null) {
			// Only the head's pass still sees rightLength equal to totalNum, so it colours the
			// head in place; later passes step onto the node appended just before.
			if (rightLength != totalNum) {
				point = point.nextPoint;
			} else {
				if (colorIndex == palette.length) {
					colorIndex = 0;
				}
				point.color = palette[colorIndex++];
			}
			// Breaking here keeps the current node as the tail, so the add below hands it every
			// unit not yet given out.
			if (--segments == 0) {
				break;
			}
			point.length = length;
			rightLength -= length;
			Point newPoint = new Point(0, getNextColor());
			point.nextPoint = newPoint;
			newPoint.lastPoint = point;
		}
		point.length += rightLength;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * updateLayout must run before setNum, which reads totalNum.
	 */
	public void configure(int maxNum,int segments,int totalWidth) {
		updateLayout(maxNum,totalWidth);
		setNum(segments);
	}

	public void setHead(Point head) {
		this.rootPoint = head;
		invalidate();
	}
	
	// Hex string: segment count, then length and RGB of each segment, space separated.
	public String encodePoints() {
	
		StringBuffer colorsBuffer = new StringBuffer();
		Point segment = rootPoint;
		int length = 0;
		String lengthString = "";
		String colorString = "";
		// Segments of length 3 in red and 12 in blue give "02 03 ff 00 00 0c 00 00 ff". Only
		// single digits are padded, so a value above 255 prints three or more digits.
		while(segment != null) {
			length ++;
			lengthString = Integer.toHexString(segment.length);
			colorsBuffer.append((lengthString.length() == 1? "0" + lengthString : lengthString) + " ");

			colorString = Integer.toHexString(Color.red(segment.color));
			colorsBuffer.append((colorString.length() == 1? "0" + colorString : colorString) + " ");
			colorString = Integer.toHexString(Color.green(segment.color));
			colorsBuffer.append((colorString.length() == 1? "0" + colorString : colorString) + " ");
			colorString = Integer.toHexString(Color.blue(segment.color));
			colorsBuffer.append((colorString.length() == 1? "0" + colorString : colorString) + " ");
			segment = segment.nextPoint;
		}
		// Drops the trailing space; with a null head the result is just "00 ".
		if(colorsBuffer.length()>0){
			colorsBuffer.deleteCharAt(colorsBuffer.length() - 1);
		}
		lengthString = Integer.toHexString(length);
		lengthString = ((lengthString.length() == 1 ? "0" + lengthString : lengthString) + " ");
		return lengthString + colorsBuffer.toString();
	}
	
	public int getTotalNum() {
		return totalNum;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LogUtils.debug(TAG, "Draw Start");
		// cursorX stays -1 only until the first drawSegments call sets it, so initDrawing runs
		// once.
		if (cursorX == -1) {
			initDrawing();
		}
		drawSegments(canvas);
		// rootPoint must not be null here. One thumb is centred on the stored start of each node
		// after the head, one per boundary.
		Point point = rootPoint.nextPoint;
		while(point != null) {
			LogUtils.debug(TAG, "Drawing Point Bitmap");
			canvas.drawBitmap(thumbBitmap, point.positionX - 16, point.positionY
					- 16, paint);
			point = point.nextPoint;
		}
		// The encoded string is pushed on every redraw, including each one a drag triggers.
		if(showListener != null) {
			showListener.show(this.encodePoints());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			LogUtils.debug(TAG, "Touch Down: " + downX + ";" + downY);
			isLongClick = false;
			isDragging = false;
			touchActive = false;
			selectedPoint = findPointAt(downX, downY);
			if (selectedPoint != null) {
				LogUtils.debug(TAG, "Touch Down: is Point");
				pointStartX = selectedPoint.positionX;
				isDragging = true;
				touchActive = true;
				return true;
			}
			selectedOffset = unitAt(downX, downY);
			// A press off the bar is still consumed, but touchActive stays false, so the matching
			// release does nothing.
			if (selectedOffset == -1) {
				LogUtils.debug(TAG, "Touch Down: is out Rect");
				return true;
			} else {
				LogUtils.debug(TAG, "Touch Down: is on Rect");
				touchActive = true;
				Point point = rootPoint;
				accumulatedLength = 0;
				// Picks the first segment whose running end reaches the unit. With lengths 3, 3,
				// 4, unit 5 sees 3 and then 6, selecting the second node; unit 0 selects the head.
				while (point != null) {
					accumulatedLength += point.length;
					if (accumulatedLength >= selectedOffset) {
						selectedPoint = point;
						break;
					}
					point = point.nextPoint;
				}
				// Lifting the finger before 800 ms removes this message on release.
				handler.sendEmptyMessageDelayed(1, 800);
				return true;
			}
		}
		case MotionEvent.ACTION_UP: {
			LogUtils.debug(TAG, "Action UP");
			if(touchActive) {
				LogUtils.debug(TAG, "Up Is Click");
				touchActive = false;
				handler.removeMessages(1);
				// A release after isLongClick has been raised only clears it, so no drag or tap
				// result follows.
				if (isLongClick) {
					LogUtils.debug(TAG, "Up is Long Click");
					isLongClick = false;
					return true;
				}
				if (isDragging) {
					LogUtils.debug(TAG, "Up is MOVE");
					isDragging = false;
					// A boundary dragged right until its own segment is empty unlinks that
					// segment; if it was the tail, the previous node becomes the tail.
					if(selectedPoint.length==0){
						if(selectedPoint.nextPoint == null){
							selectedPoint.lastPoint.nextPoint = null;
							return true;
						}else{
							selectedPoint.lastPoint.nextPoint = selectedPoint.nextPoint;
							selectedPoint.nextPoint.lastPoint = selectedPoint.lastPoint;
						}
					}else if(selectedPoint.lastPoint.length==0){
						// The segment before was emptied by dragging left. If it was the head, the
						// selected node becomes rootPoint; otherwise the empty node is spliced
						// out.
						if(selectedPoint.lastPoint.lastPoint == null) {
							rootPoint = selectedPoint;
							selectedPoint.lastPoint = null;
							return true;
						} else {
							selectedPoint.lastPoint.lastPoint.nextPoint = selectedPoint;
							selectedPoint.lastPoint=selectedPoint.lastPoint.lastPoint;
						}
					}
					// positionX was stored by the last draw. A boundary sitting exactly on the
					// right end cuts off the selected node and everything after it.
					if(selectedPoint.positionX == endX){
						selectedPoint.lastPoint.nextPoint = null;
						invalidate();
					}
					return true;
				}
				LogUtils.debug(TAG, "Up is Change Color");
				// A release within 32 px of the press counts as a tap: moving 20 px across and 20
				// px down is about 28 px, still a tap.
				if(Math.sqrt((downX-event.getX())*(downX-event.getX()) + (downY-event.getY())*(downY-event.getY())) < 32){
					if (changeColorListener != null) {
						changeColorListener.changePointColor(selectedPoint);
					}
				}
				return true;
			} else {
				return true;
			}
		}
		case MotionEvent.ACTION_MOVE: {
			float tempX = event.getX();
			// Steps one unit per MOVE event. With unitWidth 30 the threshold is 20 px, so a finger
			// 25 px to the right moves one unit from the selected segment to the one before and
			// advances pointStartX by 30. A side whose length is 0 gives up nothing.
			if(isDragging && (Math.abs(tempX - pointStartX) > ((unitWidth/3)*2))) {
				if(tempX > pointStartX){
					if(selectedPoint.length > 0){
						selectedPoint.length--;
						selectedPoint.lastPoint.length++;
						pointStartX += unitWidth;
					}
				} else {
					if(selectedPoint.lastPoint.length > 0){
						selectedPoint.lastPoint.length--;
						selectedPoint.length++;
						pointStartX -= unitWidth;
					}
				}
			}
			invalidate();
			return true;
		}
		}
		return true;
	}

	public void setChangeColorListener(CtrlType7Fragment.ChangePointColorListener changeColorListener) {
		this.changeColorListener = changeColorListener;
	}

	public void setShowListener(RectLampColorSelector.ShowListener showListener) {
		this.showListener = showListener;
	}

}
