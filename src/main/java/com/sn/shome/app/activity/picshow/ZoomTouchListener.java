/*
 * Pinch-zoom handler for PicGallery. It scales the selected ZoomImageView by the ratio of the
 * current finger spread to the spread when the two-finger gesture began, and stores that view in
 * the gallery's currentView. It returns false, so the gallery still receives every event for
 * scrolling and paging.
 */
package com.sn.shome.app.activity.picshow;

import android.view.MotionEvent;
import android.view.View;

class ZoomTouchListener implements View.OnTouchListener {

    final PicGallery gallery;

    /**
     * 0 means no baseline yet. The first qualifying two-finger event sets it.
     */
    float startDistance;
    float startScale;


    ZoomTouchListener(PicGallery gallery_) {
        gallery = gallery_;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View currentView_ = gallery.getSelectedView();

        if (currentView_ instanceof ZoomImageView) {
            gallery.currentView = (ZoomImageView) currentView_;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startDistance = 0;
                // Each new gesture starts from the view's current scale.
                startScale = gallery.currentView.getScale();
            }

            // Only events with action code 2 and exactly two pointers zoom.
            if (event.getAction() == 2 && event.getPointerCount() == 2) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                float currentDistance = (float) Math.sqrt(x * x + y * y);

                if (startDistance == 0) {
                    startDistance = currentDistance;
                } else {
                    // Example: the spread grows from 100 to 150 px with startScale 2, so zoomTo
                    // receives 1.5 * 2 = 3.
                    float scale = currentDistance / startDistance;

                    // x + getX(1) equals getX(0), and likewise for y, so the zoom is centred on
                    // the first pointer.
                    gallery.currentView.zoomTo(scale * startScale, x + event.getX(1), y + event.getY(1));

                }
            }

            if (event.getAction() == 0x106 || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                // After a finger lifts, the baseline resets so a later pinch continues from the
                // scale already reached.
                startDistance = 0;
                startScale = gallery.currentView.getScale();
            }
        }

        return false;
    }
}
