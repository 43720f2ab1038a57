/*
 * Listener for the popup's hide animation. Only the end callback acts, and it sets the popup
 * container to GONE.
 */
package com.telnetro.ecal;

import android.animation.Animator;
import android.view.View;

final class PopupHideListener implements Animator.AnimatorListener {

    private final EcalActivity activity;

    PopupHideListener(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // popupVisible is read when the animation ends, so a popup shown again during the
        // animation keeps its container visible.
        if (!activity.popupVisible) {
            activity.popupContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
