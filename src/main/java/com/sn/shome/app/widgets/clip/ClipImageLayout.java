package com.sn.shome.app.widgets.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片裁剪布局: the picture under a square frame in the middle; clip() returns what the frame shows.
 */
public class ClipImageLayout extends RelativeLayout {

	private final ImageView zoomImageView;
	private final View borderView;
	/** 裁剪框左右边距 */
	private final int horizontalPadding;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		zoomImageView = new ImageView(context);
		zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		border.setStroke(2, Color.WHITE);
		borderView = new View(context);
		borderView.setBackground(border);
		LayoutParams lp = new LayoutParams(0, 0);
		lp.addRule(CENTER_IN_PARENT);
		addView(borderView, lp);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int size = clipSize();
		LayoutParams lp = (LayoutParams) borderView.getLayoutParams();
		lp.width = size;
		lp.height = size;
		borderView.setLayoutParams(lp);
	}

	private int clipSize() {
		return Math.max(1, Math.min(getWidth() - 2 * horizontalPadding, getHeight()));
	}

	public ImageView getZoomImageView() {
		return zoomImageView;
	}

	/**
	 * 裁剪图片: the square under the frame, without the frame itself.
	 */
	public Bitmap clip() {
		int size = clipSize();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-(getWidth() - size) / 2f, -(getHeight() - size) / 2f);
		zoomImageView.draw(canvas);
		return bitmap;
	}
}
