package com.telnetro.ecal.weekview;

import android.view.View;
import android.widget.ListAdapter;

/**
 * The adapter of the all-day strip. Each item spans the Julian days from getStartDay to
 * getEndDay, both inclusive.
 */
public interface WeekItemProvider extends ListAdapter {

    View getAllDayView(int position, View recycleBin, AllDayWeekView allDayView);

    int getStartDay(int position);

    int getEndDay(int position);
}
