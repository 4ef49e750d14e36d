/*
 * One-shot pre-draw listener for a swap. Once the grid has laid out, it unregisters itself,
 * animates from the current dragging position to the new one, and records the new position as the
 * dragging position.
 */
package com.sn.shome.app.base;

import android.view.ViewTreeObserver;

class SwapPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final DragGridFragment owner;
	final ViewTreeObserver observer;
	final int newPosition;

	SwapPreDrawListener(DragGridFragment owner, ViewTreeObserver observer,
			int newPosition) {
		this.owner = owner;
		this.observer = observer;
		this.newPosition = newPosition;

	}

	@Override
	public boolean onPreDraw() {
		// Removing itself first limits the animation to one run per swap.
		observer.removeOnPreDrawListener(this);
		owner.animateSwap(owner.draggingPosition, newPosition);
		owner.draggingPosition = newPosition;
		return true;
	}
}
