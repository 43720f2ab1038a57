package com.telnetro.ecal.eventdetails;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract.Attendees;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.R;

/**
 * The attendees of the details screen, one row each, and the user's own answer (going, maybe,
 * not going) when the user is one of them. An answer is written to the user's attendee row; the
 * AttendeeUpdateHandler then changes that row's status icon.
 */
public final class EventDetailsAttendeesView extends LinearLayout {

    /** The tag of the row being updated: its Attendee. */
    Object updatingAttendeeTag;
    int newAttendeeStatus;
    private EditableCalendarEvent.Attendee self;
    private AttendeeUpdateHandler updateHandler;
    private LinearLayout listView;
    private RadioGroup responseGroup;

    public EventDetailsAttendeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (LinearLayout) findViewById(R.id.attendees_list);
        responseGroup = (RadioGroup) findViewById(R.id.response_group);
        updateHandler = new AttendeeUpdateHandler(this, getContext().getContentResolver());
    }

    /** The user is the attendee whose email is the calendar's owner account. */
    public final void setEvent(EditableCalendarEvent event) {
        listView.removeAllViews();
        self = null;
        for (EditableCalendarEvent.Attendee attendee : event.attendees) {
            EventDetailsAttendeeItemView row = new EventDetailsAttendeeItemView(getContext());
            listView.addView(row);
            row.bind(attendee);
            if (attendee.email != null && attendee.email.equalsIgnoreCase(event.ownerAccount)) {
                self = attendee;
            }
        }
        setVisibility(event.attendees.isEmpty() ? View.GONE : View.VISIBLE);
        responseGroup.setOnCheckedChangeListener(null);
        if (self == null) {
            responseGroup.setVisibility(View.GONE);
            return;
        }
        responseGroup.setVisibility(View.VISIBLE);
        switch (self.status) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                responseGroup.check(R.id.response_yes);
                break;
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                responseGroup.check(R.id.response_maybe);
                break;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                responseGroup.check(R.id.response_no);
                break;
            default:
                responseGroup.clearCheck();
                break;
        }
        responseGroup.setOnCheckedChangeListener(new AttendeesCheckedListener(this));
    }

    /** Writes the answer of the checked button as the user's attendee status. */
    final void onStatusSelected(int radioButtonId) {
        int status;
        if (radioButtonId == R.id.response_yes) {
            status = Attendees.ATTENDEE_STATUS_ACCEPTED;
        } else if (radioButtonId == R.id.response_maybe) {
            status = Attendees.ATTENDEE_STATUS_TENTATIVE;
        } else if (radioButtonId == R.id.response_no) {
            status = Attendees.ATTENDEE_STATUS_DECLINED;
        } else {
            return;
        }
        updatingAttendeeTag = self;
        newAttendeeStatus = status;
        self.status = status;
        ContentValues values = new ContentValues();
        values.put(Attendees.ATTENDEE_STATUS, status);
        updateHandler.startUpdate(0, null, ContentUris.withAppendedId(Attendees.CONTENT_URI, self.id), values, null, null);
    }
}
