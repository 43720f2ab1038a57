package com.telnetro.ecal.weekview;

/**
 * Posted by startLeftEdgeScroll once a drag has stayed at the left edge.
 */
final class LeftEdgeScrollRunnable implements Runnable
{
    final AbstractWeekViewFragment fragment; 

    LeftEdgeScrollRunnable(AbstractWeekViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Pages back by the days shown, as a swipe does; again while the drag stays at the edge.
        final WeekView weekView = fragment.weekView;
        fragment.pageDrag(weekView.startJulianDay - weekView.endJulianDay - 1);
        fragment.handler.postDelayed(this, 1500);
    }
}
