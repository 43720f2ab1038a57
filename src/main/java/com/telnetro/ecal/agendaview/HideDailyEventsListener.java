/*
 * Sets the daily events view GONE when an animation ends; consumesBackPress attaches it to the
 * shrink animation so the collapsed day view disappears.
 */
package com.telnetro.ecal.agendaview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideDailyEventsListener extends AnimatorListenerAdapter {
    final AbstractAgendaFragment fragment;

    HideDailyEventsListener(AbstractAgendaFragment abstractAgendaFragment) {
        fragment = abstractAgendaFragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        fragment.dailyEvents.setVisibility(View.GONE);
    }
}
