/*
 * Feeds setAnimationProgress the interpolated time itself, rising from 0 to 1, the mirror of
 * ScaleDownAnimation.
 */
package com.telnetro.ecal.widgets.progress;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Grows the spinner from nothing to its full size. */
final class ScaleUpAnimation extends Animation {
    private final ProgressView view;

    ScaleUpAnimation(ProgressView view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.setAnimationProgress(interpolatedTime);
    }
}
