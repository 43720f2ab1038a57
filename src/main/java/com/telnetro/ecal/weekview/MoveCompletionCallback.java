/*
 * Ends the move state once CalendarEventMover reports a change; a refresh request also clears the
 * adapter's selection first.
 */
package com.telnetro.ecal.weekview;

import com.telnetro.ecal.util.EventChangeListener;

final class MoveCompletionCallback implements EventChangeListener
{
    final AbstractWeekViewFragment fragment;

    MoveCompletionCallback(AbstractWeekViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onEventChanged() {
        fragment.clearMoveState();
    }

    @Override
    public final void onRefreshRequested() {
        final AbstractWeekViewFragment fragment = this.fragment;
        // The adapter's selection is cleared before the move ends.
        fragment.adapter.clearSelection();
        fragment.clearMoveState();
    }
}
