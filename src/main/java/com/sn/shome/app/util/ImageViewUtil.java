/*
 * Sets an image view's picture, or clears it, and grays views out or restores them. Graying
 * combines a zero-saturation color filter with the view's enabled state.
 */
package com.sn.shome.app.util;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class ImageViewUtil {
	public static void setImageResourceOrClear(ImageView img, int imgID) {
		if (img != null) {
			// -1 means no image. Any exception while loading the resource also leaves the view
			// cleared.
			if (imgID != -1) {
				try {
					img.setImageResource(imgID);
				} catch (Exception e) {
					img.setImageBitmap(null);
				}
			} else {
				img.setImageBitmap(null);
			}
		}
	}
	
	public static void setImageBitmapOrClear(ImageView img, Bitmap bitmap) {
		if (img != null) {
			if (bitmap != null) {
				try {
					img.setImageBitmap(bitmap);
				} catch (Exception e) {
					img.setImageBitmap(null);
				}
			} else {
				img.setImageBitmap(null);
			}
		}
	}
	
	public static void grayOut(ImageView view) {
		setGrayscale(view, true);
		view.setEnabled(false);
	}
	
	public static void restoreColor(ImageView view) {
		setGrayscale(view, false);
		view.setEnabled(true);
	}

	/**
	 * The filter is built on every call; false clears any color filter on the view, including one
	 * set elsewhere.
	 */
	public static void setGrayscale(ImageView imageView, boolean isGrey) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		if (isGrey) {
			imageView.setColorFilter(filter);
		} else {
			imageView.clearColorFilter();
		}
	}
	
	/**
	 * Only enables the view; any gray filter stays.
	 */
	public static void enableView(ImageView view) {
		view.setEnabled(true);
	}
}
