/*
 * Tracks whether the fragment's layout transition is running. It clears the queued events on the
 * first start, and on the first end it clears the flag and then shows any events queued meanwhile.
 */
package com.telnetro.ecal.weekview;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

final class WeekFragmentTransitionListener implements LayoutTransition.TransitionListener
{
    final WeekFragment fragment;

    WeekFragmentTransitionListener(WeekFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public final void startTransition(LayoutTransition transit, ViewGroup vg, View viewToUse, int transitionType)
    {
        // Only the first start resets the queue, so a nested start does not drop events queued by
        // an earlier one.
        if(!fragment.transitionRunning)
        {
            fragment.pendingEvents2 = null;
            fragment.transitionRunning = true;
        }
    }

    @Override
    public final void endTransition(LayoutTransition transit, ViewGroup vg, View viewToUse, int transitionType)
    {
        if(fragment.transitionRunning)
        {
            // The flag is cleared before showEvents so that the replayed list is passed to the
            // base class rather than queued again.
            fragment.transitionRunning = false;
            if(fragment.pendingEvents2 != null)
            {
                fragment.showEvents(fragment.pendingEvents2);
                fragment.pendingEvents2 = null;
                return;
            }
        }
    }
}
