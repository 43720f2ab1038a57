/*
 * Animator listener for FloatingAddButton.collapse: when the overlay shadow's fade-out ends, it
 * sets the shadow to GONE, removing it from layout and touch handling.
 */
package com.telnetro.ecal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideAfterAnimationListener extends AnimatorListenerAdapter {

    private final FloatingAddButton owner;

    HideAfterAnimationListener(final FloatingAddButton owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.overlayShadow.setVisibility(View.GONE);
    }
}
