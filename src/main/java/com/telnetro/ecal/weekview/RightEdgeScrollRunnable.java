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
    }
}
