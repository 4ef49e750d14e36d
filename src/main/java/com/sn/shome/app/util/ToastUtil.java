/*
 * Shows toasts while reusing a Toast the caller keeps, and returns it so the next call can pass it
 * back. Text is trimmed, and blank text shows nothing. The Activity overloads show a toast only
 * when the activity is at the top of ActivityStack or the caller marks it user-visible. The
 * Context overloads always show.
 */
package com.sn.shome.app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sn.shome.app.activity2.ActivityStack;

public class ToastUtil {
	private static final String TAG = ToastUtil.class.getCanonicalName();

	public static Toast showToast(Toast toast, Activity activity, int res, boolean isUserVisible) {
		// Duration 0 is the value of Toast.LENGTH_SHORT.
		return showToast(toast, activity, activity.getString(res), 0, isUserVisible);
	}
	
	public static Toast showToast(Toast toast, Activity activity, int res, int duration, boolean isUserVisible) {
		return showToast(toast, activity, activity.getString(res), duration, isUserVisible);
	}

    public static Toast showToast(Toast toast, Activity activity, CharSequence text, boolean isUserVisible) {
        return showToast(toast, activity, text, 0, isUserVisible);
    }
	
	public static Toast showToast(Toast toast, Activity activity, CharSequence text, int duration, boolean isUserVisible) {
		// Blank or null text returns the given toast unchanged, which may be null.
		if (text != null && !text.toString().trim().equals("")) {
			boolean isLast = ActivityStack.getInstance().isTop(activity);
			// Example: an activity below the top with isUserVisible false shows nothing, but the
			// message is still logged.
			boolean isShow = isLast || isUserVisible;
			Log.d(TAG, "Activity=" + activity.getClass().getCanonicalName() + ",isLast=" + isLast + ",isUserVisible=" + isUserVisible + ",isShow=" + isShow + ",msg=" + text);
			if (isShow) {
				if (toast == null) {
					toast = Toast.makeText(activity, text.toString().trim(), duration);
				} else {
					// A reused toast takes the new text but keeps the duration it was created
					// with.
					toast.setText(text.toString().trim());
				}
				toast.show();
			}
		}
		
		return toast;
	}

	public static Toast showToast(Toast toast, Context context, CharSequence text) {
		return showToast(toast, context, text, Toast.LENGTH_SHORT);
	}
	
	public static Toast showToast(Toast toast, Context context, CharSequence text, int duration) {
		if (text != null && !text.toString().trim().equals("")) {
			if (toast == null) {
				toast = Toast.makeText(context, text.toString().trim(), duration);
			} else {
				toast.setText(text.toString().trim());
			}
			toast.show();
		}
		
		return toast;
	}	
}
