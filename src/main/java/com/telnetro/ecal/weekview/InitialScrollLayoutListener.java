/*
 * Runs once after the first layout to scroll the grid so that the current time sits one fifth of
 * the viewport from the top, clamped to the scrollable range. It removes itself first so later
 * layouts do not scroll again.
 */
package com.telnetro.ecal.weekview;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.telnetro.ecal.util.TimeProviderHolder;

final class InitialScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final AbstractWeekViewFragment fragment;

    InitialScrollLayoutListener(AbstractWeekViewFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout()
    {
        // The removal method was renamed at API 16, so the older name is used below that level.
        if (Build.VERSION.SDK_INT < 16) {
            fragment.weekView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            fragment.weekView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        final WeekView weekView = fragment.weekView;

        final long now = TimeProviderHolder.provider.currentTimeMillis();
        weekView.rangeStartTime.set(now);
        final int time = TimeProviderHolder.provider.getMinuteOfDay(weekView.rangeStartTime);
        // For example, at 9:00 (540 minutes) with a 600-minute viewport, this scrolls to the
        // height of 420 minutes, which is 7:00.
        final int windowTime = weekView.getViewportHeightMinutes() / 5;
        final int scrollHeight = weekView.minutesToHeight(time - windowTime);

        // The scrollable content is the view height times the zoom factor, so the top may move
        // between 0 and that height minus one view height.
        final int maxY = (int) (weekView.getHeight() * weekView.zoomFactor);
        int y;
        if (scrollHeight < 0) y = 0;
        else if (scrollHeight > maxY - weekView.getHeight()) y = maxY - weekView.getHeight();
        else y = scrollHeight;

        weekView.setScrollY(y);
    }
}
