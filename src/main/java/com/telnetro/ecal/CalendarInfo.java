package com.telnetro.ecal;

import android.net.Uri;

/**
 * Read-only view of one attendee: name, email, organizer, type, status and contact URI.
 */
public interface CalendarInfo {

    String getName();

    boolean matchesEmail(final String target);

    String getOrganizer();

    int getType();

    int getStatus();

    String getEmail();

    Uri getUri();
}
