/*
 * Fixes the column list, and with it the cursor indices, that EventLoaderHelper.loadEvent reads
 * from the Events table. The array is filled once, when the class loads. Where
 * IntentParser.supportsDisplayColor() is false, slot 3 asks for calendar_color instead, so index 3
 * still yields a color.
 */
package com.telnetro.ecal;

import com.telnetro.ecal.util.IntentParser;

final class EventsProjection {

    /**
     * Reordering or inserting entries shifts every index used in loadEvent, so the two must change
     * together.
     */
    public static final String[] eventColumns;

    static {
        eventColumns = new String[] {
                /*  0 */ "_id",
                /*  1 */ "dtstart",
                /*  2 */ "dtend",
                /*  3 */ "displayColor",
                /*  4 */ "title",
                /*  5 */ "eventStatus",
                /*  6 */ "calendar_id",
                /*  7 */ "allDay",
                /*  8 */ "description",
                /*  9 */ "eventLocation",
                /* 10 */ "organizer",
                /* 11 */ "guestsCanModify",
                /* 12 */ "guestsCanInviteOthers",
                /* 13 */ "guestsCanSeeGuests",
                /* 14 */ "eventTimezone",
                /* 15 */ "duration",
                /* 16 */ "rrule",
                /* 17 */ "rdate",
                /* 18 */ "accessLevel",
                /* 19 */ "original_id",
                /* 20 */ "originalInstanceTime",
                /* 21 */ "hasAlarm",
                /* 22 */ "dtend",
                /* 23 */ "dtstart",
                /* 24 */ "ownerAccount",
                /* 25 */ "selfAttendeeStatus",
                /* 26 */ "availability",
                /* 27 */ "allowedAvailability",
                /* 28 */ "deleted",
                /* 29 */ "exdate",
                /* 30 */ "exrule",
                /* 31 */ "hasAttendeeData",
                /* 32 */ "_sync_id",
                /* 33 */ "calendar_access_level",
                /* 34 */ "calendar_displayName",
                /* 35 */ "calendar_timezone",
        };
        // Decided once per process, at class load, not per query.
        if(!IntentParser.supportsDisplayColor()) {
            eventColumns[3] = "calendar_color";
        }
    }

}
