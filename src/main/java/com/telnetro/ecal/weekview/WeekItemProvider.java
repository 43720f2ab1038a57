package com.telnetro.ecal.weekview;

import android.view.View;
import android.widget.ListAdapter;

/**
 * The adapter of the all-day strip. Each item spans the Julian days from getStartMinute to
 * getSpan, both inclusive.
 */
public interface WeekItemProvider extends ListAdapter {

    View getAllDayView(int position, View recycleBin, AllDayWeekView allDayView);

    int getStartMinute(int position);

    int getSpan(int position);
}
