package com.telnetro.ecal.eventdetails;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.util.EmailValidator;

/**
 * Looks up one attendee in the contacts provider and binds the result to one attendee row. The
 * query cookie must be the Attendee being looked up.
 */
final class AttendeeQueryHandler extends AsyncQueryHandler
{
    final EventDetailsAttendeeItemView itemView;

    /**
     * Creates a new helper object to perform asynchronous queries
     * against content resolvers.
     *
     * @param resolver The content resolver this query handler will perform
     *                 queries against.
     */
    public AttendeeQueryHandler(EventDetailsAttendeeItemView itemView, ContentResolver resolver)
    {
        super(resolver);
        this.itemView = itemView;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        // A null cursor or a missing attendee leaves the row as it is.
        if (cursor == null || cookie == null)
        {
            // something went wrong with the query
            return;
        }

        final EditableCalendarEvent.Attendee attendee = (EditableCalendarEvent.Attendee) cookie;

        try
        {
            // The token works as an update sequence number. Only a result newer than the last one
            // applied to this row is used, so a late reply to an earlier lookup cannot overwrite a
            // newer one.
            if (itemView.getUpdateCount() < token)
            {
                itemView.setUpdateCount(token);

                // Only the first row is used. Columns are read by position (0 contact id, 1 lookup
                // key, 2 photo id), so the query projection must keep that order.
                if (cursor.moveToFirst())
                {
                    // get contact info from the cursor
                    final long contactId = cursor.getLong(0);
                    final String lookupKey = cursor.getString(1);
                    final long photoId = cursor.getLong(2);
                    final Uri photoUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);

                    // attendee exists in your contacts - update view
                    attendee.lookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                    itemView.setAttendee(attendee);
                    itemView.bindContact(photoId, photoUri, lookupKey);
                } else
                {
                    // attendee is not in your contacts - remove contact, if existent
                    attendee.lookupUri = null;
                    itemView.bindContact(0L, null, null);

                    if (!EmailValidator.isValidEmail(attendee.email))
                    {
                        //invalid e-mail address. Hide the email address from
                        //the attendee view (but do not delete it!)
                        attendee.email = null;
                        itemView.updateViews();
                    }
                }
            }
        } finally
        {
            // Reached for every non-null cursor, including stale tokens, so each cursor is closed
            // once.
            cursor.close();
        }
    }
}
