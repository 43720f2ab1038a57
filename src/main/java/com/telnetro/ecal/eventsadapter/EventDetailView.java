/*
 * Extends the list row with a description, a comma-separated attendee list, the calendar display
 * name and a location header. bind first lets the base class fill time, title, tag, location and
 * travel time, then shows or hides each extra field from the event's data. The extra views are
 * found in onFinishInflate, so bind only works after inflation.
 */
package com.telnetro.ecal.eventsadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telnetro.ecal.CalendarInfo;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.EventUtils;

import java.util.List;

public class EventDetailView extends EventListItemView {

	private final Context context;
	private TextView locationHeader;
	private TextView description;
	private TextView invitees;
	private TextView inviteesHeader;
	private TextView agenda;

	public EventDetailView(final Context context) {
		super(context);
		this.context = context;
	}

	public EventDetailView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public EventDetailView(
			final Context context,
			final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after super.onFinishInflate so the base row's views are resolved first; a missing
		// id here leaves a null field that bind would then dereference.
		locationHeader = (TextView) findViewById(R.id.ecal_listview_row_location_header);
		description = (TextView) findViewById(R.id.ecal_listview_row_description);
		invitees = (TextView) findViewById(R.id.ecal_listview_row_invitees);
		inviteesHeader = (TextView) findViewById(R.id.ecal_listview_row_invitees_header);
		agenda = (TextView) findViewById(R.id.ecal_listview_row_agenda);
	}

	@Override
	public final void bind(final EventListEntry entry) {
		super.bind(entry);

		final EventInfo event = entry.event;

		String text = EventUtils.getDescriptionText(event);
		// Null or empty description hides the view rather than showing blank space.
		if (TextUtils.isEmpty(text)) {
			description.setVisibility(GONE);
		} else {
			description.setVisibility(VISIBLE);
			description.setText(text);
		}

		// The header and the list are hidden or shown together.
		if (!event.hasAttendees()) {
			inviteesHeader.setVisibility(GONE);
			invitees.setVisibility(GONE);
		} else {
			inviteesHeader.setVisibility(VISIBLE);
			invitees.setVisibility(VISIBLE);
			// Joins names in list order, e.g. attendees Ann and Bob give "Ann, Bob".
			StringBuffer buf = new StringBuffer();
			List<? extends CalendarInfo> list = event.getAttendees();
			for (int i = 0, size = list.size(); i < size; i++) {
				CalendarInfo entry1 = list.get(i);
				// The separator goes before every name but the first, so there is no trailing
				// comma.
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(entry1.getName());
			}
			invitees.setText(buf);
		}

		final String organizer = event.getCalendarDisplayName();
		// An empty name sets empty text instead of hiding the view, which clears any text left
		// from an earlier bind.
		if (TextUtils.isEmpty(organizer)) {
			agenda.setText("");
		} else {
			agenda.setText(organizer);
		}
		// Uses the same getLocation test as the base class's location view, so header and value
		// appear together.
		if (TextUtils.isEmpty(event.getLocation())) {
			locationHeader.setVisibility(GONE);
		} else {
			locationHeader.setVisibility(VISIBLE);
		}
	}
}
