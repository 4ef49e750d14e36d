/*
 * Sets an image view from a drawable resource id, clearing it when the id is -1 or loading fails.
 */
package com.sn.shome.utils;

import android.widget.ImageView;

public class ImageUtils {

	public static void setImageView(ImageView imageView, int resource) {

		if (imageView != null) {
			// -1 is what IdentifierUtils.getAreaDrawable returns when it has no input.
			if (resource != -1) {
				try {
					imageView.setImageResource(resource);
				} catch (Exception e) {
					e.printStackTrace();
					imageView.setImageBitmap(null);
				}
			} else {
				imageView.setImageBitmap(null);
			}
		}
	}

}
