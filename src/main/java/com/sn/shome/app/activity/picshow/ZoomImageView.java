package com.sn.shome.app.activity.picshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Picture page of the gallery: the bitmap is fitted to the view, and can be zoomed between that
 * fit and three times it, moved, and scrolled back by the gallery.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_FACTOR = 3f;

	final Handler handler = new Handler();
	float scrolledX;
	float scrolledY;

	private final Matrix matrix = new Matrix();
	private int imageWidth;
	private int imageHeight;
	private float miniZoom = 1f;

	public ZoomImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		imageWidth = bm == null ? 0 : bm.getWidth();
		imageHeight = bm == null ? 0 : bm.getHeight();
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	// Fits the whole picture into the view, centred. A centred picture (the failure image) stays so.
	private void fit() {
		if (getScaleType() == ScaleType.CENTER || imageWidth == 0 || getWidth() == 0) {
			return;
		}
		setScaleType(ScaleType.MATRIX);
		miniZoom = Math.min(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight);
		matrix.reset();
		matrix.postScale(miniZoom, miniZoom);
		matrix.postTranslate((getWidth() - imageWidth * miniZoom) / 2, (getHeight() - imageHeight * miniZoom) / 2);
		setImageMatrix(matrix);
	}

	public float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return miniZoom;
	}

	public float getMaxZoom() {
		return miniZoom * MAX_FACTOR;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms about (centerX, centerY), kept between the fit and the maximum. */
	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(getMiniZoom(), Math.min(getMaxZoom(), scale));
		float delta = scale / getScale();
		matrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(matrix);
		if (scale == getMiniZoom()) {
			fit();
		}
	}

	public void moveBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	// ScrollYRunner moves along x and ScrollXRunner along y (each updates the matching scrolled field).
	public void animateScrollX(float distance, float durationMs) {
		scrolledX = 0;
		handler.post(new ScrollYRunner(this, durationMs, System.currentTimeMillis(), distance / durationMs));
	}

	public void animateScrollY(float distance, float durationMs) {
		scrolledY = 0;
		handler.post(new ScrollXRunner(this, durationMs, System.currentTimeMillis(), distance / durationMs));
	}
}
