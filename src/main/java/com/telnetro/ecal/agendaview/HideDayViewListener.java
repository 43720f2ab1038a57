/*
 * Sets the agenda layout GONE when an animation ends; onItemClick attaches it to the daily view's
 * zoom-in, so the agenda is removed once covered.
 */
package com.telnetro.ecal.agendaview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideDayViewListener extends AnimatorListenerAdapter {
    final AbstractAgendaFragment fragment;

    HideDayViewListener(AbstractAgendaFragment abstractAgendaFragment) {
        fragment = abstractAgendaFragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    	fragment.monthViewLayout.setVisibility(View.GONE);
    }
}
