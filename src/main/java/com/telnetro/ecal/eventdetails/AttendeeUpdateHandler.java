/*
 * Receives the result of an asynchronous attendee-status update. When at least one row changed, it
 * sets the new status on the attendee row that the attendees view tagged as being updated.
 */
package com.telnetro.ecal.eventdetails;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.util.Log;

final class AttendeeUpdateHandler extends AsyncQueryHandler
{
    final EventDetailsAttendeesView attendeesView;

    public AttendeeUpdateHandler(EventDetailsAttendeesView attendeesView, ContentResolver cr)
    {
        super(cr);
        this.attendeesView = attendeesView;
    }

    @Override
    protected final void onUpdateComplete(int token, Object cookie, int result)
    {
        final EventDetailsAttendeesView thisAttendeesView = this.attendeesView;
        // A zero row count only logs a warning, and the row keeps its previous status icon.
        if (result == 0)
        {
            Log.w("EventDetailsAttendees", "No rows updated - starting event viewer");
            return;
        }

        // attendee status was successfully updated - update icon
        final EventDetailsAttendeeItemView attendeeItemView = (EventDetailsAttendeeItemView) thisAttendeesView.findViewWithTag(thisAttendeesView.updatingAttendeeTag);
        attendeeItemView.setStatus(thisAttendeesView.newAttendeeStatus);
    }
}
