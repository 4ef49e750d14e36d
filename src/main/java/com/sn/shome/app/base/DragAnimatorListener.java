/*
 * Blocks swapping on the owning DragGridNestedFragment while an attached animation runs.
 * swapAllowed turns false when the animation starts and true when it ends.
 */
package com.sn.shome.app.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DragAnimatorListener extends AnimatorListenerAdapter {

	final DragGridNestedFragment owner;
	
	DragAnimatorListener(DragGridNestedFragment gridView) {
		this.owner = gridView;
	}
	
	@Override
    public void onAnimationEnd(Animator animation) {
		owner.swapAllowed = true;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.swapAllowed = false;
    }
}
