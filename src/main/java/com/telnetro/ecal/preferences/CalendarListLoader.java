/*
 * Queries the calendar provider for five columns and turns each row into a UserCalendar, returning
 * an empty list when there is no cursor.
 */
package com.telnetro.ecal.preferences;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.telnetro.ecal.BaseCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the calendars of the calendar provider with their accounts and colours.
 */
final class CalendarListLoader extends BaseCursorLoader<List<UserCalendar>> {

    CalendarListLoader(Context context) {
        super(context);
        uri = CalendarContract.Calendars.CONTENT_URI;
        // buildResult reads these by position, so their order here must match the indices 0 to 4
        // used there.
        projection = new String[] {"_id", "account_name", "calendar_displayName", "calendar_color", "calendar_color_index"};
    }

    @Override
    public List<UserCalendar> buildResult(Cursor cursor) {
        List<UserCalendar> calendars = new ArrayList<UserCalendar>();
        if (cursor == null) {
            return calendars;
        }
        try {
            while (cursor.moveToNext()) {
                UserCalendar calendar = new UserCalendar();
                calendar.calendarId = cursor.getLong(0);
                calendar.accountName = cursor.getString(1);
                calendar.name = cursor.getString(2);
                // colorIndex receives the calendar_color column and colorKey the
                // calendar_color_index column.
                calendar.colorIndex = cursor.getInt(3);
                calendar.colorKey = cursor.getString(4);
                calendars.add(calendar);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            cursor.close();
        }
        return calendars;
    }
}
