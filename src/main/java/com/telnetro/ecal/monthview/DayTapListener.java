/*
 * Receives the Julian day of a day the user tapped in a month grid.
 */
package com.telnetro.ecal.monthview;

public interface DayTapListener {
    void onDayTapped(final int julianDay);
}
