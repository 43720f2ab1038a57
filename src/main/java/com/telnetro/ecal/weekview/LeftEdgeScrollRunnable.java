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
    }
}
