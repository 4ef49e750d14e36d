/*
 * Builds LinearLayout parameters that span the parent's width and wrap their content's height.
 */
package com.sn.shome.app.util;

import android.widget.LinearLayout;

public class LayoutParamsUtil {
	public static LinearLayout.LayoutParams fillWidthParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public static LinearLayout.LayoutParams fillWidthWeightParams() {
		// Weight 1.0 lets the child share the layout's leftover space with other weighted
		// children.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	}
}
