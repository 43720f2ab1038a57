/*
 * Shows one attendee as a badge image plus a response-status icon, inflated from its own layout in
 * the constructor. Outside the layout editor it creates an AttendeeQueryHandler tied to this view.
 * That handler's callback reads and raises updateCount, stores the resolved attendee, then calls
 * setLetterTileDrawable. Results with a token not above the stored count are dropped, so callers
 * must issue increasing tokens.
 */
package com.telnetro.ecal.eventsadapter;

import android.content.Context;
import android.content.res.Resources;
import android.provider.CalendarContract.Attendees;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telnetro.ecal.CalendarInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.LetterTileDrawable;

public final class AttendeeItemView extends FrameLayout {

	private Context context;
	public AttendeeQueryHandler queryHandler;

	public CalendarInfo invitee;

	private ImageView badgeView;
	private ImageView statusView;

	/**
	 * Highest query token applied so far; a contacts result is ignored unless its token is greater
	 * than this value.
	 */
	public int updateCount;

	/**
	 * Column order matters: the query handler reads index 0 as the contact id and index 1 as the
	 * lookup key.
	 */
	public static final String[] CONTACT_PROJECTION = new String[]{
			"contact_id",
			"lookup",
			"photo_id"};

	public AttendeeItemView(
			Context context) {
		super(context);
		this.context = context;
		// The layout is attached to this view only when it has no children yet, so the badge and
		// status lookups below find their views.
		inflate(this.context, R.layout.list_item_month_attendee, getChildCount() == 0 ? this : null);

		badgeView = (ImageView) findViewById(R.id.attendee_badge);
		statusView = (ImageView) findViewById(R.id.attendee_status);

		// In the layout editor no handler is created, so queryHandler stays null there.
		if (!isInEditMode()) {
			queryHandler = new AttendeeQueryHandler(this, context.getContentResolver());
		}
	}

	/**
	 * Invited and tentative share the pending icon; any other status value leaves the current
	 * image unchanged.
	 */
	public final void setStatus(int status) {
		switch (status) {
			case Attendees.ATTENDEE_STATUS_ACCEPTED:
				statusView.setImageResource(R.drawable.invitee_status_accepted);
				break;
			case Attendees.ATTENDEE_STATUS_DECLINED:
				statusView.setImageResource(R.drawable.invitee_status_declined);
				break;
			case Attendees.ATTENDEE_STATUS_INVITED:
				statusView.setImageResource(R.drawable.invitee_status_pending);
				break;
			case Attendees.ATTENDEE_STATUS_TENTATIVE:
				statusView.setImageResource(R.drawable.invitee_status_pending);
				break;
		}
	}

	public final void setAttendee(CalendarInfo invitee) {
		this.invitee = invitee;
	}

	public final void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public final int getUpdateCount() {
		return updateCount;
	}

	final void setLetterTileDrawable(String lookupKey) {

		Resources res = badgeView.getResources();
		LetterTileDrawable drawable = new LetterTileDrawable(res);

		// Needs invitee to be set first, because its type and email are read here. Type 3 passes
		// the email as the second detail with no first detail and forces contactType 2; every
		// other type passes email and lookup key.
		if (invitee.getType() == 3) {
			drawable.setContactDetails(null, invitee.getEmail());
			drawable.contactType = 2;
		} else {
			drawable.setContactDetails(invitee.getEmail(), lookupKey);
		}

		badgeView.setImageDrawable(drawable);
	}
}
