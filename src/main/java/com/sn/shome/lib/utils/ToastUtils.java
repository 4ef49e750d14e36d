/*
 * Shows short messages through one reusable Toast. Callers keep the returned instance and pass it
 * back, so later text is set on the same toast rather than a new one being made. Blank text is
 * ignored and the argument is returned unchanged.
 */
package com.sn.shome.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static final String className = ToastUtils.class.getCanonicalName();

	public static Toast showToast(Toast oToast, Context context, int resID) {
		return showToastText(oToast, context, context.getString(resID), Toast.LENGTH_SHORT);
	}

	public static Toast showToastText(Toast oToast, Context context, CharSequence text, int duration) {
		if (text == null || text.toString().trim().equals("")) return oToast;
		if (oToast == null) {
			oToast = Toast.makeText(context, text.toString().trim(), duration);
		} else {
			oToast.setText(text.toString().trim());
		}
		
		oToast.show();
		return oToast;
	}

    public static Toast show(Toast oToast, Context context, int resID) {
        return showToast(oToast, context, resID);
    }
}
