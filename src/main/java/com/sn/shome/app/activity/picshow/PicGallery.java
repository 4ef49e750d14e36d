/*
 * Gallery that pages through zoomable pictures. A drag pans an enlarged image until its edge
 * reaches the screen edge, and only then scrolls the gallery. A long horizontal drag records a
 * pending page change, which onTouchEvent applies on finger-up by sending a directional key code
 * to onKeyDown and may report through ListenerDispatcher. On release it also slides an enlarged
 * image back to close a gap at its edges. The pinch listener and these handlers share currentView,
 * and both read the screen size that PictureViewActivity keeps in static fields.
 */
package com.sn.shome.app.activity.picshow;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.sn.shome.lib.service.callback.Listeners2;
import com.sn.shome.lib.service.callback.ListenerDispatcher;
import com.sn.shome.lib.utils.LogUtils;

public class PicGallery extends Gallery {

    public PicGallery(Context c_) {
        super(c_);
    }

    /**
     * Last selected ZoomImageView. It is written both here and by ZoomTouchListener.
     */
    ZoomImageView currentView;

    public PicGallery(Context c_, AttributeSet attr_) {
        super(c_, attr_);

        // Only this two-argument constructor installs the pinch-zoom listener; the other two
        // constructors leave it unset.
        setOnTouchListener(new ZoomTouchListener(this));
    }

    public PicGallery(Context c_, AttributeSet attr_, int style_) {
        super(c_, attr_, style_);
    }

    private GestureDetector gestureDetector;

    /**
     * Scratch buffer that onScroll reuses for the image matrix values.
     */
    float[] matrixValues = new float[9];
    /**
     * -1 means no page change is pending. onScroll sets a DPAD key code, and onTouchEvent consumes
     * it on ACTION_UP.
     */
    int pendingKeyCode = -1;
    /**
     * Static, so every gallery instance shares it, and it keeps the last direction until another
     * long drag overwrites it.
     */
    public static Listeners2.Side scrollDirection;

    private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    private float scrollDistance(MotionEvent e1, MotionEvent e2) {
        return Math.abs(e2.getX() - e1.getX());
    }

    @Override
    public boolean onFling(MotionEvent e1_, MotionEvent e2_, float velocityX_, float velocityY_) {
        // Gallery's own fling handling is skipped, so page changes come from the pendingKeyCode
        // path instead.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1_, MotionEvent e2_, float distanceX_, float distanceY_) {
        View view = this.getSelectedView();

        if (view instanceof ZoomImageView) {
            float distance = scrollDistance(e1_, e2_);
            // Example: a 1080 px wide screen gives 1080 / 3.5 ≈ 308.6, so a drag must cover more
            // than about 309 px to queue a page change.
            float threhold = PictureViewActivity.screenWidth / 3.5f;

            // Dragging right queues DPAD_LEFT, and dragging left queues DPAD_RIGHT. Shorter drags
            // leave any earlier pending code in place.
            if (isMovingRight(e1_, e2_) && distance > threhold) {
                pendingKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                scrollDirection = Listeners2.Side.left;
            } else if (!isMovingRight(e1_, e2_) && distance > threhold) {
                pendingKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                scrollDirection = Listeners2.Side.right;
            }

            currentView = (ZoomImageView) view;

            Matrix matrix = currentView.getImageMatrix();
            matrix.getValues(matrixValues);

            float width = currentView.getScale() * currentView.getImageWidth();
            float height = currentView.getScale() * currentView.getImageHeight();

            // Only an image scaled beyond the screen in either dimension is panned. An image that
            // fits lets the gallery scroll normally.
            if ((int) width > PictureViewActivity.screenWidth || (int) height > PictureViewActivity.screenHeight) {
                float left = matrixValues[Matrix.MTRANS_X];
                float right = left + width;

                Rect rect = new Rect();
                currentView.getGlobalVisibleRect(rect);

                // A positive distanceX_ means the finger moved left. The image pans while its view
                // starts at or left of the screen's left edge and its right edge is still not
                // inside the screen; otherwise the gallery scrolls.
                if (distanceX_ > 0) {
                    if (rect.left <= 0 && !(right < PictureViewActivity.screenWidth)) {
                        // Negating the deltas makes the image follow the finger.
                        currentView.moveBy(-distanceX_, -distanceY_);
                    } else {
                        super.onScroll(e1_, e2_, distanceX_, distanceY_);
                    }
                } else if (distanceX_ < 0) {
                    // Mirror of the leftward case. The image pans while the view reaches the right
                    // screen edge and the image's left edge is not inside the screen.
                    if (rect.right >= PictureViewActivity.screenWidth && !(left > 0)) {
                        currentView.moveBy(-distanceX_, -distanceY_);
                    } else {
                        super.onScroll(e1_, e2_, distanceX_, distanceY_);
                    }
                }
            } else {
                super.onScroll(e1_, e2_, distanceX_, distanceY_);
            }
        } else {
            super.onScroll(e1_, e2_, distanceX_, distanceY_);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event_) {
        // The optional detector sees every event before the release handling below.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event_);
        }

        switch (event_.getAction()) {
            case MotionEvent.ACTION_UP:
                View currentView_ = this.getSelectedView();
                boolean sideMatched = false;


                if (currentView_ instanceof ZoomImageView) {
                    if (pendingKeyCode != -1) {
                        // A null KeyEvent is passed. Clearing the code afterwards means one drag
                        // changes the page at most once.
                        onKeyDown(pendingKeyCode, null);
                        sideMatched = true;
                        pendingKeyCode = -1;
                    }

                    currentView = (ZoomImageView) currentView_;
                    float width_ = currentView.getScale() * currentView.getImageWidth();
                    float height_ = currentView.getScale() * currentView.getImageHeight();

                    // An image that fits the screen needs no snap-back, so the side event is sent
                    // here and release handling stops.
                    if ((int) width_ <= PictureViewActivity.screenWidth && (int) height_ <= PictureViewActivity.screenHeight) {
                        if (sideMatched) {
                            ListenerDispatcher.getInstance().notifySideEvent(scrollDirection);
                        }
                        break;
                    }

                    float matrixValues_[] = new float[9];
                    currentView.getImageMatrix().getValues(matrixValues_);

                    float top_ = matrixValues_[Matrix.MTRANS_Y];
                    float bottom_ = top_ + height_;

                    // Example: screen height 1920, top -500 and scaled height 2200 give bottom
                    // 1700, so the image slides down by 220 to close the gap at the bottom.
                    if (top_ < 0 && bottom_ < PictureViewActivity.screenHeight) {
                        currentView.animateScrollY(PictureViewActivity.screenHeight - bottom_, 200f);
                    }

                    // A gap above with overflow below moves the image up by top_.
                    if (top_ > 0 && bottom_ > PictureViewActivity.screenHeight) {
                        currentView.animateScrollY(-top_, 200f);
                    }

                    float left_ = matrixValues_[Matrix.MTRANS_X];
                    float right_ = left_ + width_;

                    // For an enlarged image, the side event is sent only together with a
                    // horizontal snap-back.
                    if (left_ < 0 && right_ < PictureViewActivity.screenWidth) {
                        if (sideMatched) {
                            ListenerDispatcher.getInstance().notifySideEvent(scrollDirection);
                        }

                        currentView.animateScrollX(PictureViewActivity.screenWidth - right_, 200f);
                    }

                    if (left_ > 0 && right_ > PictureViewActivity.screenWidth) {
                        if (sideMatched) {
                            ListenerDispatcher.getInstance().notifySideEvent(scrollDirection);
                        }

                        currentView.animateScrollX(-left_, 200f);
                    }

                    if (sideMatched) {
                        LogUtils.debug("PicScroll", "Scroll->" + scrollDirection.toString());
                    }
                }
                break;
        }

        return super.onTouchEvent(event_);
    }

    public void setDetector(GestureDetector detector_) {
        this.gestureDetector = detector_;
    }


}
