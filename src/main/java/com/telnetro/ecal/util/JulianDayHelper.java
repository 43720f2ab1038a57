/*
 * Steps a Julian day back to the start of its week. The given Time is overwritten.
 */
package com.telnetro.ecal.util;

import android.text.format.Time;

public final class JulianDayHelper {
    public static int findWeekStartJulianDay(Time time, int julianDay, int firstDayOfWeek) {
        time.setJulianDay(julianDay);
        int weekDay = time.weekDay;

        if (weekDay != firstDayOfWeek) {
            // For example, Monday (1) with week start 6 gives -5, plus 7 is 2, so two days back.
            int diff = weekDay - firstDayOfWeek;

            if (diff < 0) {
                diff += 7;
            }

            julianDay -= diff;
        }

        return julianDay;
    }
}
