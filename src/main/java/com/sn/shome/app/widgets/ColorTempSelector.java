/*
 * Draws a 240° ring of colour-temperature swatches and lets the user pick one by dragging a
 * triangular indicator around it. initSegments samples the swatch colours from a bitmap resource
 * once, and onMeasure derives the radius, ring width and indicator size. onTouchEvent turns the
 * touch angle into progress from 0 to 1. onDraw paints swatches and gaps, blanks the bottom and
 * centre with backColor, then drawIndicator rotates the indicator to progress. Once a release sets
 * committed, each redraw outside a drag snaps the indicator to the nearest swatch and reports its
 * number, 0 to 100, to the SelectListener.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sn.shome.R;

public class ColorTempSelector extends View {

	// 扇形片数
	private static int stepCount = 40;

	// 边框宽度
	private static int ringWidth = 32;

	// 指示器尺寸
	private static int tickSize = 48;

	// 颜色数据图
	private Bitmap colorBitmap = null;

	private Paint paint = null;

	private int viewWidth = 0, viewHeight = 0;
	private int centerX = 0, centerY = 0, radius = 0;
	/**
	 * 40 coloured swatches alternating with 39 gaps, starting and ending with a swatch.
	 */
	private Segment[] segments = new Segment[stepCount * 2 - 1];

	private boolean dragging = false;
	/**
	 * 0 at the lower-left end of the arc, 1 at the lower-right end.
	 */
	private float progress = 0;
	/**
	 * One arc unit: each swatch spans one unit and each gap two.
	 */
	private float stepAngle = 0;
	/**
	 * Stays true after the first release, so later redraws keep reporting.
	 */
	private boolean committed = false;

	private int backColor = Color.BLACK;

	SelectListener selectListener = null;

	/** 返回当前选择数字 */
	public interface SelectListener {
		public void onSelectNum(int num);
	}

	public ColorTempSelector(Context context) {
		this(context, null);
	}

	public ColorTempSelector(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorTempSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSegments();
		// Renders through a software layer, on which the XOR circle in onDraw is composited.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	// 计算距中心的距离
	private float distanceFromCenter(float x, float y) {
		return (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
	}

	// 获取指定位置颜色
	private int colorAt(double xpos) {
		// Nudges the ends inward so xpos * width stays a valid pixel column; 1.0 on a 200 px
		// bitmap reads column 198. Sampling uses the middle row.
		if (xpos == 1) {
			xpos -= 0.01;
		}
		if (xpos == 0) {
			xpos += 0.01;
		}
		xpos *= colorBitmap.getWidth();
		double ypos = colorBitmap.getHeight() / 2;
		return colorBitmap.getPixel((int) xpos, (int) ypos);
	}

	private void initSegments() {
		colorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_temp);
		paint = new Paint();
		// 240 / (2*39 + 40) = 240/118 ≈ 2.03°, so 40 one-unit swatches and 39 two-unit gaps fill
		// exactly 240°.
		stepAngle = 240f / (2 * (stepCount - 1) + stepCount);
		Segment s = null;
		float startAngle = 0;
		for (int i = 0; i < stepCount * 2 - 1; i++) {
			if (i % 2 == 0) {
				// Swatch k = i/2 takes the colour at 1 - k/40, so the arc runs from the bitmap's
				// right end (0.99 after the nudge) down to 0.025 for k = 39.
				s = new Segment(startAngle, stepAngle, 1, colorAt(1.0f - (i / 2 * 1.0f) / stepCount));
				startAngle += stepAngle;
			} else {
				s = new Segment(startAngle, stepAngle * 2, 0, backColor);
				startAngle += stepAngle * 2;
			}
			segments[i] = s;
		}
	}

	// 绘制指示器
	private void drawIndicator(Canvas canvas) {
		float rotation = 0;
		// Both branches give 240·progress - 120: -120° points at the arc's start, 0° straight up
		// and 120° at its end.
		if (progress <= 1 / 2.0) {
			rotation = (1 - progress * 2) * -120;
		} else if (progress > 1 / 2.0) {
			rotation = (progress * 2 - 1) * 120;
		}
		if (!dragging) {
			// Counts arc units from the start; swatch k covers units 3k to 3k+1. Units 0 and 1
			// snap to swatch 0; otherwise k = (nearest-2)/3 + 1, and rotation becomes that
			// swatch's centre, -120 + (3k+0.5)·stepAngle. At progress 0.25: rotation -60, nearest
			// 29, k 10, num 11, reported 10*100/39 = 25.
			int nearest = (int) ((rotation + 120) / stepAngle);
			int num = 1;
			if (nearest == 0 || nearest == 1) {
				// 特殊处理
				rotation = -120 + stepAngle / 2;
				num = 1;
			} else {
				rotation = (nearest - 2) / 3 * (stepAngle * 3) + stepAngle * 1.5f - 120 + stepAngle * 2;
				num = (nearest - 2) / 3 + 2;
			}
			if (committed && selectListener != null) {
				// num runs from 1 to 40, so the reported value runs from 0 to 100.
				selectListener.onSelectNum((num - 1) * 100 / (stepCount - 1));
			}
		}
		canvas.rotate(rotation, centerX, centerY);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		Path path = new Path();
		// Triangle pointing at the ring: apex tickSize/2 outside the radius, base tickSize*3/4
		// outside and tickSize/2 wide.
		path.moveTo(centerX, centerY - radius - tickSize / 2);
		path.lineTo(centerX + (int) (tickSize / 4 * Math.tan(Math.PI / 4)), centerY - radius - tickSize * 3 / 4);
		path.lineTo(centerX - (int) (tickSize / 4 * Math.tan(Math.PI / 4)), centerY - radius - tickSize * 3 / 4);
		path.close();
		canvas.drawPath(path, paint);
		// Undoes the rotation so later drawing on this canvas is upright.
		canvas.rotate(-rotation, centerX, centerY);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	private int angleAt(float x, float y) {
		float distance = distanceFromCenter(x, y);
		// acos gives the angle from straight up, 0 to 180°. Folding by side maps the arc start,
		// 120° left of top, to 0 and its end to 240. Points in the bottom gap give values below 0
		// on the left or above 240 on the right.
		int angle = (int) (Math.acos((centerY - y) / distance) / Math.PI * 180);
		if (x >= centerX) {
			angle += 120;
		} else {
			angle = 120 - angle;
		}
		return angle;
	}

	// 根据当前调色板上色
	public int colorAtPercent(float percent) {
		int ret = Color.BLACK;
		// Out-of-range input returns black and leaves progress unchanged. Percent 25 sets progress
		// 0.25 and returns the colour at 0.75, the same place the swatches sample.
		if (percent > 100 || percent < 0) {
			return ret;
		}
		progress = percent / 100;
		invalidate();
		ret = colorAt(1 - progress);
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF backRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		for (int i = 0; i < segments.length; i++) {
			paint.setColor(segments[i].color);
			// 150° is lower-left in canvas angles, which run clockwise from 3 o'clock, so the
			// swatches run clockwise over the top to 30°.
			canvas.drawArc(backRect, 150 + segments[i].startAngle, segments[i].sweepAngle, true, paint);
		}

		paint.setColor(backColor);
		// Blanks the 120° bottom sector between 30° and 150°.
		canvas.drawArc(backRect, 30, 120, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		paint.setColor(backColor);
		// Clears the centre within radius - ringWidth, leaving a ring ringWidth thick.
		canvas.drawCircle(centerX, centerY, radius - ringWidth, paint);
		paint.setXfermode(null);

		drawIndicator(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The radius leaves room for the indicator on each side. ringWidth and tickSize are
		// static, so this uses the tickSize left by the last measure of any instance, 48 at first:
		// a 400x500 view gives radius 152, ringWidth 15 and tickSize 30.
		radius = (viewWidth > viewHeight ? viewHeight : viewWidth);
		radius = (radius - tickSize * 2) / 2;
		ringWidth = radius / 10;
		tickSize = ringWidth * 2;
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 最大角度
		final int MAX_ANGLE = 240;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			// Refuses presses inside radius - 3·ringWidth and, just below, presses in the bottom
			// gap.
			if (distanceFromCenter(event.getX(), event.getY()) < radius - ringWidth * 3) {
				return false;
			}

			int angle = angleAt(event.getX(), event.getY());
			if (angle < 0 || angle > MAX_ANGLE) {
				return false;
			}

			progress = angle / (float) MAX_ANGLE;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			angle = angleAt(event.getX(), event.getY());
			// During a drag the angle is clamped, so moving into the gap pins progress to the
			// nearer end.
			if (angle < 0) {
				angle = 0;
			}
			if (angle > MAX_ANGLE) {
				angle = MAX_ANGLE;
			}
			progress = angle / (float) MAX_ANGLE;
			// 连续刷新
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			angle = angleAt(event.getX(), event.getY());
			if (angle < 0) {
				angle = 0;
			}
			if (angle > MAX_ANGLE) {
				angle = MAX_ANGLE;
			}
			progress = angle / (float) MAX_ANGLE;
			dragging = false;
			// committed makes the next draw snap the indicator and report.
			committed = true;
			invalidate();
			break;
		}
		return true;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
		for (Segment seg : segments) {
			// Only gaps (kind 0) take the background colour; swatches keep their sampled colours.
			if (seg.kind == 0) {
				seg.color = backColor;
			}
		}
		invalidate();
	}

	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * kind 1 is a colour swatch, kind 0 a gap.
	 */
	private class Segment {
		private float startAngle = 0;
		private float sweepAngle = 0;
		private int kind = 0;
		private int color = 0;

		public Segment(float startAngle, float sweepAngle, int kind, int color) {
			this.startAngle = startAngle;
			this.sweepAngle = sweepAngle;
			this.kind = kind;
			this.color = color;
		}
	}
}
