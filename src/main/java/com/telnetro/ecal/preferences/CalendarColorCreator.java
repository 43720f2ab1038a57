/*
 * Parcelable creator that rebuilds a CalendarColor from a parcel through its two-argument
 * constructor and allocates typed CalendarColor arrays.
 */
package com.telnetro.ecal.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnetro.ecal.preferences.CalendarColorPickerDialogFragment.CalendarColor;

final class CalendarColorCreator implements Parcelable.Creator {

  public final Object createFromParcel(final Parcel parcel) {
    return new CalendarColor(parcel, (byte) 0);
  }

  public final Object[] newArray(final int i) {
    return new CalendarColor[i];
  }
}
