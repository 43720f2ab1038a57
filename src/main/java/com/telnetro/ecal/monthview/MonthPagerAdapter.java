/*
 * Supplies a ViewPager with month pages, mapping each page position to a month counted from the
 * start month at position 600. instantiateItem inflates a MonthView, derives its month from the
 * position and marks the start day, and destroyItem removes the page again. setPrimaryItem does
 * its work only when the position changes: it moves the day-tap and header listeners to the new
 * page, asks the fragment for the matching day, and restarts the event loader over the page's
 * Julian range. All month arithmetic reuses the single time field, which the constructor switches
 * to UTC all-day.
 */
package com.telnetro.ecal.monthview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.EventListLoader;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

final class MonthPagerAdapter extends PagerAdapter {
    /**
     * Scratch Time shared by every month computation in this adapter, so each call overwrites what
     * the previous one left.
     */
    Time time = TimeProviderHolder.provider.getCurrentTime();
    final MonthViewFragment fragment;
    int startJulianDay;
    /**
     * Starts at -1, which no page position can equal, so the first setPrimaryItem call always
     * syncs the fragment.
     */
    int lastPosition = -1;
    int firstDayOfWeek;
    /**
     * Pages currently in the container; each is added on instantiate and removed on destroy.
     */
    List<MonthView> monthViews = new ArrayList<MonthView>();

    MonthPagerAdapter(MonthViewFragment fragment, int julianDay, int firstDayOfWeek) {
        this.fragment = fragment;
        startJulianDay = julianDay;
        this.firstDayOfWeek = firstDayOfWeek;

        time.timezone = "UTC";
        time.allDay = true;
        time.setJulianDay(julianDay);
    }

    // creates the month page for the given position; position 600 is the start month
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Context context = container.getContext();
        final MonthView monthView = (MonthView) LayoutInflater.from(context)
                .inflate(R.layout.pager_item_monthview, container, false);
        container.addView(monthView);

        monthView.setFirstDayOfWeek(firstDayOfWeek);

        // The day of month is pinned to 4 before the month is shifted by the page's distance from
        // 600, so normalizing never rolls into the following month; for example, a start of 31
        // January at position 601 gives 4 February rather than 31 February, which would normalize
        // into March.
        time.setJulianDay(startJulianDay);
        time.monthDay = 4;
        time.month -= 600 - position;
        time.normalize(true);

        int month = time.month;
        int year = time.year;
        monthView.month = month;
        monthView.year = year;
        monthView.rebuildDays();

        monthView.setWeekendDays(new int[]{Time.SATURDAY, Time.SUNDAY});
        // Every page is asked to select the start day, whichever month that page shows.
        monthView.selectJulianDay(startJulianDay);

        monthViews.add(monthView);

        return monthView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final MonthView monthView = (MonthView) object;
        container.removeView(monthView);
        monthViews.remove(monthView);
    }

    // makes the month at the given position the fragment's current one and loads its events
    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this repeatedly for the same page, so only a change of position does any
        // work.
        if (lastPosition != position) {
            lastPosition = position;
            MonthView monthView = (MonthView) object;
            int month = monthView.getCurrentMonth();
            int year = monthView.getCurrentYear();

            MonthViewFragment fragment = this.fragment;
            // The old page loses its day-header listener, so only the visible month feeds the
            // header.
            if (fragment.monthView != monthView) {
                if (fragment.monthView != null) {
                    fragment.monthView.setOnDayPositionsChangedListener(null);
                }
                Log.d(MonthViewFragment.TAG, "sync to " + (month + 1) + "/" + year + " day: " + fragment.monthDay);
                // Keeps the fragment's day of month where that month allows it; for example, day
                // 31 moving to a 30-day month gives day 30.
                int julianDay = fragment.julianDayFor(month, year);
                Log.d(MonthViewFragment.TAG, "time is: " + fragment.time);

                fragment.tappedJulianDay = julianDay;

                monthView.setOnDayPositionsChangedListener(fragment.dayHeader);
                monthView.setOnDayTappedListener(fragment);
                fragment.goToJulianDay(fragment.tappedJulianDay);
                fragment.monthView = monthView;

                // The loader range is inclusive, so a page spanning days 2459000 to 2459041
                // requests a duration of 42 days.
                if (fragment.getActivity() != null) {
                    if (fragment.monthView != null) {
                        int startRange = fragment.monthView.getJulianStartDay();
                        int endRange = fragment.monthView.getJulianEndDay();
                        int duration = endRange - startRange + 1;
                        Bundle args = EventListLoader.buildArgs(startRange, duration);
                        fragment.getLoaderManager().restartLoader(0, args, fragment);
                    }

                    // This loading text stays until onLoadFinished replaces it with the no-events
                    // text.
                    fragment.emptyView.setText(R.string.loading);
                }
            }
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        return super.getItemPosition(object);
    }

    // 50 years of months on either side of the start month
    @Override
    public int getCount() {
        // Positions run from 0 to 1198, so the start month at 600 has 600 months before it and 598
        // after it.
        return 1199;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
        // Each page object is the MonthView itself, so matching is by identity.
        return view == o;
    }
}
