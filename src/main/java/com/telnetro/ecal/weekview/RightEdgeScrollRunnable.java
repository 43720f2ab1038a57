package com.telnetro.ecal.weekview;

/**
 * Posted by startRightEdgeScroll once a drag has stayed at the right edge.
 */
final class RightEdgeScrollRunnable implements Runnable
{
    final AbstractWeekViewFragment fragment; 

    RightEdgeScrollRunnable(AbstractWeekViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Pages on by the days shown, as a swipe does; again while the drag stays at the edge.
        final WeekView weekView = fragment.weekView;
        fragment.pageDrag(weekView.endJulianDay - weekView.startJulianDay + 1);
        fragment.handler.postDelayed(this, 1500);
    }
}
