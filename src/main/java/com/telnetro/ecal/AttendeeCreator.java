/*
 * Parcelable creator that rebuilds an EditableCalendarEvent.Attendee with its Parcel constructor
 * and makes typed Attendee arrays of the requested size.
 */
package com.telnetro.ecal;

import android.os.Parcel;
import android.os.Parcelable;

final class AttendeeCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new EditableCalendarEvent.Attendee(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EditableCalendarEvent.Attendee[size];
	}
}
