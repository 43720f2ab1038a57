/*
 * Column list for the by-day instance query in EventLoaderHelper.loadEvents; each name's array
 * position is the cursor index that method reads.
 */
package com.telnetro.ecal;

import com.telnetro.ecal.util.IntentParser;

final class InstancesProjection {

    /**
     * Positions must stay in step with the hard-coded indices in loadEvents; for example, 29 must
     * stay deleted and 33 startDay.
     */
    public static final String[] instanceColumns;

    static {
        // Unlike EventsProjection, index 0 here is event_id and index 17 is the instance _id, so
        // loadEvents stores event_id as the event id.
        instanceColumns = new String[] {
                /*  0 */ "event_id",
                /*  1 */ "begin",
                /*  2 */ "end",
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
                /* 17 */ "_id",
                /* 18 */ "rdate",
                /* 19 */ "accessLevel",
                /* 20 */ "original_id",
                /* 21 */ "originalInstanceTime",
                /* 22 */ "hasAlarm",
                /* 23 */ "dtend",
                /* 24 */ "dtstart",
                /* 25 */ "ownerAccount",
                /* 26 */ "selfAttendeeStatus",
                /* 27 */ "availability",
                /* 28 */ "allowedAvailability",
                /* 29 */ "deleted",
                /* 30 */ "exdate",
                /* 31 */ "exrule",
                /* 32 */ "hasAttendeeData",
                /* 33 */ "startDay",
                /* 34 */ "endDay",
                /* 35 */ "_sync_id",
                /* 36 */ "calendar_access_level",
                /* 37 */ "calendar_displayName",
				/* 38 */ "calendar_timezone"
		};

        // Evaluated once, when the class first loads.
        if(!IntentParser.supportsDisplayColor()) {
            //Fall back to the calendar color
            instanceColumns[3] = "calendar_color";
        }
    }
}
