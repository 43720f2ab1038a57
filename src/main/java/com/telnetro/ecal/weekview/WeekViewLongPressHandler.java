/*
 * On a long press, turns the touch point into a day, hour and minute and reports them to the
 * WeekView's long-press listener. The listener's answer is stored in suppressNextTouch and
 * returned.
 */
package com.telnetro.ecal.weekview;

import com.telnetro.ecal.util.TouchPredicate;

final class WeekViewLongPressHandler
implements TouchPredicate
{
    final WeekView weekView;

    WeekViewLongPressHandler(WeekView wv)
    {
        super();
        this.weekView = wv;
    }

    @Override
	public final boolean isStillOnTarget(int toucX, int toucY)
    {
        WeekView weekView1 = weekView;
        boolean flag = false;
        // minutesAt counts minutes from the first day shown, -1 over the hour column.
        int minutes = weekView1.minutesAt(toucX, toucY);
        // Negative minutes, such as over the hour column, and a missing listener both leave flag
        // false.
        if(weekView1.onTimeLongPressedListener != null && minutes >= 0)
        {
            // For minutes = 1530, the day offset is 1 and timeLeft is 90, giving hour 1 and minute
            // 30 on startJulianDay + 1.
            int julianDay = minutes / 1440;
            int timeLeft = minutes % 1440;
            int hour = timeLeft / 60;
            int minute = timeLeft % 60;
            flag = weekView.onTimeLongPressedListener.onTimeLongPressed(weekView.startJulianDay + julianDay, hour, minute, weekView.getDragPrecision());
        }
        // A handled press suppresses the next touch; an unhandled one clears any earlier
        // suppression.
        weekView1.suppressNextTouch = flag;
        return weekView1.suppressNextTouch;
    }
}
