package com.telnetro.ecal;

import android.net.Uri;

/**
 * Read-only view of one calendar: title, account, color and content URI.
 */
public interface CalendarInfo {

    String getTitle();

    boolean matchesAccount(final String target);

    String getAccountName();

    int getColor();

    int getColorIndex();

    String getOwnerAccount();

    Uri getUri();
}
