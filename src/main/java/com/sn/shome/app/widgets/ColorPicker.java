/*
 * Lets the user pick a colour by dragging a small selector image over a round colour image,
 * clamping the selector to the circle's edge and sampling the pixel beneath it. Each constructor
 * inflates the layout. onFinishInflate then finds both images, keeps the background's bitmap for
 * sampling, hides the selector and routes background touches to a ColorPickerTouchListener built
 * with this picker. moveSelector reads the centre, radius and half-size fields, places the
 * selector and passes the sampled colour to the ColorChangeListener.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.lib.utils.ScreenMetrics;

public class ColorPicker extends FrameLayout {
	static String className = ColorPicker.class.getCanonicalName();

	ImageView backgroundView, selectorView;
	private float selectorX = -1f, selectorY = -1f;
	float selectorHalfWidth = -1f, selectorHalfHeight = -1f;
	float radius = -1f, centerX = -1f, centerY = -1f;
	private Bitmap colorBitmap = null;
	private Context context;
	private ColorChangeListener listener = null;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.color_picker_layout, this, true);
	}

	public ColorPicker(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.color_picker_layout, this, true);
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.color_picker_layout, this, true);
	}

	final boolean moveSelector(float eventX, float eventY) {
		// x and y point from the touch toward the centre, so x >= 0 means the touch is left of the
		// centre and y >= 0 means it is above.
		double x = centerX - eventX;
		double y = centerY - eventY;

		double distance = Math.ceil(Math.sqrt(x * x + y * y));
		// Outside the radius, the selector is pinned to the circle on the line toward the touch.
		// With centre (100,100), radius 50 and a touch at (160,180): x=-60, y=-80 and distance
		// 100; atan(0.75) gives x1=30 and y1=40, and the last branch puts the selector centre at
		// (130,140).
		boolean atCircleBound = distance > Math.floor(radius);

		if (atCircleBound) {
			// A y of zero makes x / y infinite and atan returns ±π/2, so a touch level with the
			// centre lands on the circle's left or right edge.
			double angle = Math.atan(x / y);

			double x1 = Math.abs(Math.sin(angle) * radius);
			double y1 = Math.abs(Math.cos(angle) * radius);

			if (x >= 0 && y >= 0) {
				selectorX = (float) (centerX - x1) - selectorHalfWidth;
				selectorY = (float) (centerY - y1) - selectorHalfHeight;
			} else if (x >= 0 && y <= 0) {
				selectorX = (float) (centerX - x1) - selectorHalfWidth;
				selectorY = (float) (centerY + y1) - selectorHalfHeight;
			} else if (x <= 0 && y >= 0) {
				selectorX = (float) (centerX + x1) - selectorHalfWidth;
				selectorY = (float) (centerY - y1) - selectorHalfHeight;
			} else {
				selectorX = (float) (centerX + x1) - selectorHalfWidth;
				selectorY = (float) (centerY + y1) - selectorHalfHeight;
			}
		} else {
			// selectorX and selectorY are the selector's top-left corner, hence the half-size
			// offsets.
			selectorX = eventX - selectorHalfWidth;
			selectorY = eventY - selectorHalfHeight;
		}

		selectorView.setX(selectorX);// 移动小圆点
		selectorView.setY(selectorY);// 移动小圆点

		if (listener != null) {
			// 获取当前选择的颜色
			int pixel = colorBitmap.getPixel((int) (selectorX + selectorHalfWidth), (int) (selectorY + selectorHalfHeight));
			listener.drawColorChange(Color.red(pixel), Color.green(pixel), Color.blue(pixel), pixel);
		}
		return true;
	}

	public ColorChangeListener getListener() {
		return listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ScreenMetrics.initDisplayMetrics(this.context);

		backgroundView = (ImageView) findViewById(R.id.color_bak);
		selectorView = (ImageView) findViewById(R.id.color_selector);
		selectorView.setVisibility(View.INVISIBLE);
		// The cast requires the background image's drawable to be a BitmapDrawable.
		colorBitmap = ((BitmapDrawable) backgroundView.getDrawable()).getBitmap();

		backgroundView.setOnTouchListener(new ColorPickerTouchListener(this));
	}

	public void setListener(ColorChangeListener listener) {
		this.listener = listener;
	}

	public interface ColorChangeListener {
		public void drawColorChange(int r, int g, int b, int color);
	}
}
