/*
 * Animator listener that, once the animation ends, sets the owning FloatingAddButton's duplicate
 * and add-task containers to GONE, so they no longer take space or touches.
 */
package com.telnetro.ecal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideViewsOnAnimationEnd extends AnimatorListenerAdapter {
	final FloatingAddButton owner;

	HideViewsOnAnimationEnd(FloatingAddButton owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		owner.duplicateContainer.setVisibility(View.GONE);
		owner.addTaskContainer.setVisibility(View.GONE);
	}
}
