/*
 * Handles the end of ProgressView's scale animations; what it does depends on view.refreshing at
 * that moment.
 */
package com.telnetro.ecal.widgets.progress;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the spinner's scale animations: a spinner scaled in starts turning, one scaled out is
 * stopped and hidden.
 */
final class RefreshListener implements Animation.AnimationListener {
    private final ProgressView view;

    RefreshListener(ProgressView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (view.refreshing) {
            view.progressDrawable.setAlpha(255);
            view.progressDrawable.start();
            // Records where the spinner stopped, the point ResetAnimation moves back from.
            view.currentTop = view.getTop();
        } else {
            view.clearAnimation();
            view.progressDrawable.stop();
            view.setVisibility(View.GONE);
            // Jumps straight back to originalTop: a top of 120 with originalTop 40 offsets by -80.
            view.offsetTopAndBottom(view.originalTop - view.getTop());
            view.currentTop = view.getTop();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
