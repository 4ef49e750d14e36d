/*
 * Acts once, just before the next draw: it unregisters itself, calls animateSwap from the
 * fragment's current dragPosition to the stored position, and then makes that position the new
 * dragPosition.
 */
package com.sn.shome.app.fragment;

import android.view.ViewTreeObserver;

class PositionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final SensorListFragment fragment;
    final ViewTreeObserver observer;
    final int position;

    PositionPreDrawListener(SensorListFragment f, ViewTreeObserver o, int p) {
        fragment = f;
        observer = o;
        position = p;
    }

    @Override
    public boolean onPreDraw() {
        observer.removeOnPreDrawListener(this);
        fragment.animateSwap(fragment.dragPosition, position);
        fragment.dragPosition = position;

        return true;
    }
}
