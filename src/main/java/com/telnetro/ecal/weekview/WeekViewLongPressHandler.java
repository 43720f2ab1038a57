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
        if(weekView1.onTimeLongPressedListener != null)
        {
            int minutes = weekView1.minutesAt(toucX, toucY);
            int julianDay = (int)(minutes / 86400000L);
            int timeLeft = (int)(minutes % 86400000L);
            int hour = (int)(timeLeft / 3600000L);
            int minute = (int)(timeLeft % 3600000L);
            flag = weekView.onTimeLongPressedListener.onEventDragged(weekView.startJulianDay + julianDay, hour, minute, weekView.getDragPrecision());
        }
        // The listener's answer is stored in suppressNextTouch as well as returned. With no
        // listener set, the flag is reset to false.
        weekView1.suppressNextTouch = flag;
        return weekView1.suppressNextTouch;
    }
}
