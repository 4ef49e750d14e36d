/*
 * Runs a single swap animation just before the next draw. It detaches itself on the first call,
 * then animates from the old dragging position to its own position and stores that position.
 */
package com.sn.shome.app.base;

import android.view.ViewTreeObserver;

class DragPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	ViewTreeObserver observer;
	int position;
	final DragGridNestedFragment owner;
	
	DragPreDrawListener(DragGridNestedFragment owner, ViewTreeObserver observer, int position) {
		this.owner = owner;
		this.observer = observer;
		this.position = position;
	}

	@Override
	public boolean onPreDraw() {
		observer.removeOnPreDrawListener(this);
		// animateSwap must read the old draggingPosition before the next line overwrites it.
		owner.animateSwap(owner.draggingPosition, position);
		owner.draggingPosition = position;
		return true;
	}
}
