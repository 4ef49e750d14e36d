/*
 * Toggles the fragment's shared dragEnabled flag around an animation, clearing it when the
 * animation starts and setting it again when it ends.
 */
package com.sn.shome.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationFlagListener extends AnimatorListenerAdapter {
    final SensorListFragment fragment;

    AnimationFlagListener(SensorListFragment f) {
        fragment = f;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator also calls this after a cancel, so the flag is restored then too.
        fragment.dragEnabled = true;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.dragEnabled = false;
    }
}
