/*
 * Feeds a list view with one row per entry in the public attendees list, showing each attendee's
 * email and name. Each row's delete button carries its attendee as the view tag and hands clicks
 * to AttendeeDeleteClickListener, which reports them to the listener field. The button is hidden
 * for the attendee whose email equals currentUserEmail, and getView compares against that field on
 * every call.
 */
package com.telnetro.ecal.eventeditor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.R;

import java.util.ArrayList;
import java.util.List;

public final class AttendeeAdapter extends BaseAdapter {

	public List<EditableCalendarEvent.Attendee> attendees = new ArrayList<EditableCalendarEvent.Attendee>();
	private Activity activity;
	AttendeeDeleteListener listener;
	String currentUserEmail;

	public AttendeeAdapter(Activity activity) {

		this.activity = activity;
		this.currentUserEmail = null;
	}

	@Override
	public int getCount() {

		return this.attendees.size();
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int index, View cachedView, ViewGroup parent) {

		EditableCalendarEvent.Attendee attendee = this.attendees.get(index);

		// The click listener is attached only when a row is first inflated. Recycled rows keep
		// that listener, which is why the tag below must be reset on every call.
		if (cachedView == null) {
			cachedView = this.activity.getLayoutInflater().inflate(
					R.layout.list_item_attendee, parent, false);

			cachedView.findViewById(R.id.attendeeDelete).setOnClickListener(new AttendeeDeleteClickListener(this));
		}

		// the current user can't be removed from the attendees
		boolean usersEmail = this.currentUserEmail.equals(attendee.email);
		cachedView.findViewById(R.id.attendeeDelete).setVisibility(usersEmail ? View.GONE : View.VISIBLE);
		cachedView.findViewById(R.id.attendeeDelete).setTag(attendee);

		((TextView) cachedView.findViewById(R.id.attendeeEmail)).setText(attendee.email);
		((TextView) cachedView.findViewById(R.id.attendeeName)).setText(attendee.name);

		return cachedView;
	}
}
