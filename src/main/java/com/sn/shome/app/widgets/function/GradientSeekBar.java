/*
 * Restyles its progress drawable into a rounded, stroked band centered vertically in the seek bar.
 * It can also build that drawable as a left-to-right color gradient that draws captions at both
 * ends. Assigning a different drawable marks the style dirty, and the next onDraw resizes and
 * strokes it once before the normal seek bar drawing.
 */
package com.sn.shome.app.widgets.function;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.sn.shome.R;

public class GradientSeekBar extends SeekBar {
	final static private String className = GradientSeekBar.class.getCanonicalName();

	private boolean styleDirty;
	private Drawable currentDrawable;

	private int barScale = 2;
	private int strokeWidth;
	private int strokeColor;
	private String leftText;
	private String rightText;

	protected void initDimensions() {
		Resources res = getResources();

		strokeWidth = res.getDimensionPixelSize(R.dimen.space_1);
		strokeColor = res.getColor(R.color.sensor_lights_view_stroke);
	}

	public GradientSeekBar(Context context) {
		super(context);
		initDimensions();
	}

	public GradientSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions();
	}

	public GradientSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDimensions();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Restyling waits until drawing because it needs the view height. Only GradientDrawable
		// instances are changed; other drawables are drawn as given.
		if (styleDirty) {
			Drawable background = getProgressDrawable();
			int barHeight = getHeight();
			if (barHeight > 0 && background != null && background instanceof GradientDrawable) {
				GradientDrawable gradient = (GradientDrawable) background;
				Rect bounds = gradient.getBounds();
				// The band spans the middle of the view. With height 40 and barScale 2, barHeight
				// becomes 10, which gives top 10, bottom 30 and a corner radius of 10 that fully
				// rounds the 20 px band.
				barHeight = barHeight / (barScale * 2);
				bounds.top = (barScale - 1) * barHeight;
				bounds.bottom = (barScale + 1) * barHeight;
				gradient.setBounds(bounds);
				gradient.setCornerRadius(barHeight);
				gradient.setStroke(strokeWidth, strokeColor);
			}

			styleDirty = false;
		}

		super.onDraw(canvas);
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		// Only a new drawable instance triggers restyling, so reassigning the same one keeps its
		// current bounds and stroke.
		if (currentDrawable != d) {
			currentDrawable = d;
			styleDirty = true;
		}
		super.setProgressDrawable(d);
	}

	public void setProgressDrawableColor(int[] colors) {
		setProgressDrawable(new GradientTextDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
	}

	class GradientTextDrawable extends GradientDrawable {

		public GradientTextDrawable(Orientation orientation, int[] colors) {
			super(orientation, colors);
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);

			if (leftText == null && rightText == null)
				return;

			Paint tmpPaint = new Paint();
			Rect bounds = getBounds();
			// Text size is two-thirds of the band height. getHeight here is the enclosing seek
			// bar's height, so the baseline is centered in the view.
			tmpPaint.setTextSize(bounds.height() * 2 / 3);
			tmpPaint.setColor(0xffffffff);

			Paint.FontMetrics metrics = tmpPaint.getFontMetrics();
			float baseLine = getHeight() / 2 - metrics.descent;
			baseLine += (metrics.bottom - metrics.top) / 2 - 1;

			Rect rect = new Rect();
			if (leftText != null)
				tmpPaint.getTextBounds(leftText, 0, 1, rect);
			else if (rightText != null)
				tmpPaint.getTextBounds(rightText, 0, 1, rect);
			// The width of the first character serves as the inset. The left text starts a third
			// of it in from the left edge, and the right text starts one and a third of it before
			// the right edge.
			int widthStep = rect.width();

			canvas.drawText(leftText, bounds.left + widthStep / 3, baseLine, tmpPaint);
			// The left caption is drawn white and the right caption black.
			tmpPaint.setColor(0xff000000);
			canvas.drawText(rightText, bounds.right - widthStep - widthStep / 3, baseLine, tmpPaint);

		}
	};
}
