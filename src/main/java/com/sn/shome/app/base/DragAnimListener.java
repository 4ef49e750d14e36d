/*
 * Animator listener that blocks grid swaps in its DragGridFragment owner while a swap animation
 * runs. It clears swapAllowed when the animation starts and sets it again when it ends.
 */
package com.sn.shome.app.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class DragAnimListener extends AnimatorListenerAdapter {

	final DragGridFragment owner;

	DragAnimListener(DragGridFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.swapAllowed = true;
	};

	@Override
	public void onAnimationStart(Animator animation) {
		owner.swapAllowed = false;
	};
}
