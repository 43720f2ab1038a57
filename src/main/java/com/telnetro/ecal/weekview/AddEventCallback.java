/*
 * Ties the host's add selection to the fragment: starting the selection opens the editor for the
 * placeholder, and clearing it removes the placeholder.
 */
package com.telnetro.ecal.weekview;

import com.telnetro.ecal.SelectionListener;

final class AddEventCallback implements SelectionListener
{
    final AbstractWeekViewFragment fragment;

    AddEventCallback(AbstractWeekViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onSelectionStarted()
    {
        fragment.openEventEditor();
        // Ends the add state once more after the editor opens; openEventEditor already does this
        // through clearAddEvent.
        fragment.clearAddState();
    }

    @Override
    public final void onSelectionCleared()
    {
        fragment.clearAddEvent();
    }
}
