/*
 * Parcelable creator that rebuilds an EditableCalendarEvent.Reminder with its Parcel constructor
 * and makes typed Reminder arrays of the requested size.
 */
package com.telnetro.ecal;

import android.os.Parcel;
import android.os.Parcelable;

final class ReminderCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new EditableCalendarEvent.Reminder(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EditableCalendarEvent.Reminder[size];
	}
}
