/*
 * Animation step that moves a ZoomImageView toward a linear offset, speed times elapsed time. It
 * reposts itself through the view's handler until the duration has passed.
 */
package com.sn.shome.app.activity.picshow;

class ScrollXRunner implements Runnable {

    final ZoomImageView owner;

    final float duration;
    final long startTime;
    final float speed;

    ScrollXRunner(ZoomImageView owner_, float duration_, long startTime_, float speed_) {
        owner = owner_;

        duration = duration_;
        startTime = startTime_;
        speed = speed_;
    }

    @Override
    public void run() {
        long current = System.currentTimeMillis();
        // Elapsed time is capped at duration, so the last step lands exactly on speed * duration.
        // Example: speed 0.5 and duration 200 end at an offset of 100.
        float factor = Math.min(duration, current - startTime);

        // Moving only by the gap between the new offset and scrolledY keeps earlier steps from
        // being applied twice.
        owner.moveBy(0, speed * factor - owner.scrolledY);
        owner.scrolledY = speed * factor;
        if (factor < duration) {
            owner.handler.post(this);
        }

    }

}
