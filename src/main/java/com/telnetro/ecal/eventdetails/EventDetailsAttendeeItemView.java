package com.telnetro.ecal.eventdetails;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.R;

/**
 * One attendee of the details screen: contact photo, name or email, and the status icon. The
 * contact is looked up by email through an AttendeeQueryHandler, the photo loaded by an
 * AttendeePhotoTask. The row's tag is its Attendee.
 */
public final class EventDetailsAttendeeItemView extends LinearLayout {

    /** Read by position in AttendeeQueryHandler: contact id, lookup key, photo id. */
    private static final String[] CONTACT_PROJECTION = {"contact_id", "lookup", "photo_id"};

    final ImageView photoView;
    private final TextView nameView;
    private final TextView emailView;
    private final ImageView statusView;
    private final AttendeeQueryHandler queryHandler;
    private EditableCalendarEvent.Attendee attendee;
    private int updateCount;

    public EventDetailsAttendeeItemView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_event_detail_attendee, this);
        photoView = (ImageView) findViewById(R.id.attendee_photo);
        nameView = (TextView) findViewById(R.id.attendee_name);
        emailView = (TextView) findViewById(R.id.attendee_email);
        statusView = (ImageView) findViewById(R.id.attendee_status);
        queryHandler = new AttendeeQueryHandler(this, context.getContentResolver());
    }

    /** Shows the attendee and starts the lookup of its contact. */
    final void bind(EditableCalendarEvent.Attendee attendee) {
        setTag(attendee);
        setAttendee(attendee);
        setStatus(attendee.status);
        updateViews();
        if (attendee.email != null) {
            queryHandler.startQuery(updateCount + 1, attendee,
                    Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(attendee.email)),
                    CONTACT_PROJECTION, null, null, null);
        }
    }

    final void setAttendee(EditableCalendarEvent.Attendee attendee) {
        this.attendee = attendee;
    }

    final int getUpdateCount() {
        return updateCount;
    }

    final void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    /** The name, or the email when there is no name; the email below it when it says more. */
    final void updateViews() {
        nameView.setText(attendee.name != null ? attendee.name : attendee.email);
        boolean showEmail = attendee.email != null && !attendee.email.equals(attendee.name);
        emailView.setText(attendee.email);
        emailView.setVisibility(showEmail ? View.VISIBLE : View.GONE);
    }

    /** Loads the contact's photo; a contact without one, or no contact, shows none. */
    final void bindContact(long photoId, Uri contactUri, String lookupKey) {
        if (photoId != 0 && contactUri != null) {
            new AttendeePhotoTask(this, getContext()).execute((Object[]) new Uri[] {contactUri});
        } else {
            photoView.setImageDrawable(null);
        }
    }

    final void setStatus(int status) {
        switch (status) {
            case Attendees.ATTENDEE_STATUS_ACCEPTED:
                statusView.setImageResource(R.drawable.invitee_status_accepted);
                break;
            case Attendees.ATTENDEE_STATUS_DECLINED:
                statusView.setImageResource(R.drawable.invitee_status_declined);
                break;
            case Attendees.ATTENDEE_STATUS_INVITED:
            case Attendees.ATTENDEE_STATUS_TENTATIVE:
                statusView.setImageResource(R.drawable.invitee_status_pending);
                break;
            default:
                statusView.setImageDrawable(null);
                break;
        }
    }
}
