/*
 * Receives contacts-query results for one AttendeeItemView, with the Attendee being resolved
 * passed as the cookie and the token used as a sequence number. A result is applied only when its
 * token beats the view's update count. That check stops a slower, older query from overwriting a
 * newer one. The cursor is closed in a finally block whether or not the result is used.
 */
package com.telnetro.ecal.eventsadapter;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.telnetro.ecal.EditableCalendarEvent.Attendee;
import com.telnetro.ecal.util.EmailValidator;

public final class AttendeeQueryHandler extends AsyncQueryHandler {

	final AttendeeItemView owner;

	public AttendeeQueryHandler(
			AttendeeItemView owner,
			ContentResolver resolver) {
		super(resolver);
		this.owner = owner;
	}

	@Override
	protected final void onQueryComplete(
			int token,
			Object cookie,
			Cursor cursor) {
		// Without a cursor or an attendee there is nothing to apply.
		if (cursor == null || cookie == null) {
			return;
		}
		Attendee invitee = (Attendee) cookie;
		try {
			// Example: with the count at 4, token 5 is applied and the count becomes 5; a late
			// token 3 is then skipped, yet its cursor is still closed.
			if (owner.getUpdateCount() < token) {

				owner.setUpdateCount(token);

				if (cursor.moveToFirst()) {
					long contactId = cursor.getLong(0);
					String lookupKey = cursor.getString(1);
					invitee.lookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
					owner.setAttendee(invitee);
					owner.setLetterTileDrawable(lookupKey);
				} else {
					// No matching contact: the lookup URI is cleared, the tile is drawn without a
					// lookup key, and an email that fails validation is discarded.
					invitee.lookupUri = null;
					owner.setLetterTileDrawable(null);
					if (!EmailValidator.isValidEmail(invitee.email)) {
						invitee.email = null;
					}
				}
			}
		} finally {
			cursor.close();
		}
	}
}
