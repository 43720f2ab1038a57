/*
 * Receives an asynchronous content query's result on the handler's thread, turns each cursor row
 * into a CalendarColor and hands the whole list to the picker fragment through setColors.
 */
package com.telnetro.ecal.preferences;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.telnetro.ecal.preferences.CalendarColorPickerDialogFragment.CalendarColor;

import java.util.ArrayList;
import java.util.List;

final class CalendarColorQueryHandler extends AsyncQueryHandler {

  public CalendarColorQueryHandler(final CalendarColorPickerDialogFragment fragment, final ContentResolver resolver) {
    super(resolver);
    this.fragment = fragment;
  }

  final CalendarColorPickerDialogFragment fragment;

  @Override
  protected final void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
    final List<CalendarColor> colors = new ArrayList<CalendarColor>();
    // Columns are read by position: 0 is the account name, 1 the color name and 2 the color index,
    // so the query's projection must keep that order.
    while (cursor.moveToNext()) {
      final CalendarColor calendarColor = new CalendarColor();
      calendarColor.colorIndex = cursor.getInt(2);
      calendarColor.colorName = cursor.getString(1);
      calendarColor.accountName = cursor.getString(0);
      colors.add(calendarColor);
    }
    cursor.close();
    fragment.setColors(colors);
  }
}
