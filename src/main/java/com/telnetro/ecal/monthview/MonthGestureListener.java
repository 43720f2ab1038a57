/*
 * Turns single taps on a MonthView into day callbacks. The tap point is mapped to a cell index,
 * which is offset from the view's first julian day and passed to the view's listener.
 */
package com.telnetro.ecal.monthview;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class MonthGestureListener extends GestureDetector.SimpleOnGestureListener {

    final MonthView monthView;

    MonthGestureListener(final MonthView monthView) {
        super();
        this.monthView = monthView;
    }

    @Override
    public final boolean onSingleTapUp(final MotionEvent e) {
        final MonthView view = this.monthView;
        final int tappedDayIndex = view.getDayIndexAt(e.getX(), e.getY());
        // An index of -1 means the tap fell in the week-number column, below the rows or past the
        // last cell.
        if (tappedDayIndex != -1 && view.onDayTappedListener != null) {
            final DayTapListener listener = view.onDayTappedListener;
            // For example, a start day of 2456000 and index 9 give 2456009.
            final int tappedJulianDay = view.julianStartDay + tappedDayIndex;
            view.eventsByDay.get(tappedDayIndex);
            listener.onDayTapped(tappedJulianDay);
        }
        // Returning false leaves the tap unconsumed, so MonthView's onTouchEvent still clears the
        // pressed cell on ACTION_UP.
        return false;
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        return super.onDown(e);
    }
}
