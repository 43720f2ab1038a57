/*
 * Parcelable creator that rebuilds an EditableCalendarEvent with its Parcel constructor and makes
 * typed EditableCalendarEvent arrays of the requested size.
 */
package com.telnetro.ecal;

import android.os.Parcel;
import android.os.Parcelable;

final class EditableCalendarEventCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new EditableCalendarEvent(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EditableCalendarEvent[size];
	}
}
