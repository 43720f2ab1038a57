/*
 * Passes each checked-state change of a radio group to the attendees view's onStatusSelected,
 * handing over the id of the newly checked button unchanged.
 */
package com.telnetro.ecal.eventdetails;

import android.widget.RadioGroup;

final class AttendeesCheckedListener implements RadioGroup.OnCheckedChangeListener
{
    final EventDetailsAttendeesView attendeesView;

    AttendeesCheckedListener(final EventDetailsAttendeesView attendeesView)
    {
        this.attendeesView = attendeesView;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int statusId)
    {
        this.attendeesView.onStatusSelected(statusId);
    }
}
