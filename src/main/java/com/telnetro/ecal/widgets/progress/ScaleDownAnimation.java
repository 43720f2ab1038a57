/*
 * Feeds setAnimationProgress a value falling from 1 at the start to 0 at the end, so the progress
 * follows the animation's interpolator.
 */
package com.telnetro.ecal.widgets.progress;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Shrinks the spinner from its full size to nothing. */
final class ScaleDownAnimation extends Animation {
    private final ProgressView view;

    ScaleDownAnimation(ProgressView view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setAnimationProgress(1 - interpolatedTime);
    }
}
