package com.sn.shome.app.widgets.timer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Turns a ring view once every period while a search runs: start begins or resumes the turn,
 * pause holds it where it is, cancel stops it.
 */
public class CircleCountdown {
    private final ObjectAnimator animator;

    public CircleCountdown(Activity activity, View ring, long period) {
        animator = ObjectAnimator.ofFloat(ring, "rotation", 0f, 360f);
        animator.setDuration(period);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void start() {
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pause() {
        animator.pause();
    }

    public void cancel() {
        animator.cancel();
    }
}
