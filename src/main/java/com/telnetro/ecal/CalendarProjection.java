/*
 * Column names for a calendar query; the index comments show which cursor column index each name
 * takes.
 */
package com.telnetro.ecal;

public final class CalendarProjection {
    public static String[] CALENDAR_PROJECTION = new String[] {
            "_id", "name", "calendar_displayName", // 0 - 2
            "account_name", "account_type", "calendar_timezone", // 3 - 5
            "calendar_color", "calendar_color_index", "ownerAccount", // 6 - 8
            "calendar_access_level", "sync_events", "allowedAvailability", // 9 - 11
            "visible"}; // 12
}
