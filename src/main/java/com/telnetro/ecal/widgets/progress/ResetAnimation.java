package com.telnetro.ecal.widgets.progress;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Moves the spinner from where it is back to its place in the layout. */
final class ResetAnimation extends Animation {
    private final ProgressView view;

    ResetAnimation(ProgressView view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int top = view.currentTop + (int) ((view.originalTop - view.currentTop) * interpolatedTime);
        view.offsetTopAndBottom(top - view.getTop());
    }
}
