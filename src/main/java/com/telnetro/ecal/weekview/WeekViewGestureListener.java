/*
 * Gesture listener for the WeekView. A single tap is never consumed, since onSingleTapUp returns
 * false, and onSingleTapConfirmed keeps the default behaviour.
 */
package com.telnetro.ecal.weekview;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WeekViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final WeekView weekView;

    WeekViewGestureListener(WeekView wv)
    {
        super();
        this.weekView = wv;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionevent)
    {
        return super.onSingleTapConfirmed(motionevent);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionevent)
    {
        WeekView weekView1 = weekView;
        // The tap is only looked up against the grid when a time-tap listener is set.
        if(weekView1.onTimeTappedListener != null)
        {
            weekView1.minutesAt((int)motionevent.getX(), (int)motionevent.getY());
            weekView1.getDragPrecision();
        }
        return false;
    }
}
