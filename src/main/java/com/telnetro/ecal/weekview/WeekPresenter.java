/*
 * Builds a one-day grid fragment with a day list beside it. newInstance packs the start state into
 * arguments; onViewCreated wraps the ListView and sets it up before the parent fragment's setup
 * runs. After that, onActiveDayChanged keeps the list's checked row on the shown day, and
 * onItemClick turns a tapped row's id into a jump to that day.
 */
package com.telnetro.ecal.weekview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnetro.ecal.R;

/**
 * The day view: the grid of one day, with the list of days beside it; the shown day is checked
 * in the list, and tapping a day shows that day.
 */
public final class WeekPresenter extends AbstractWeekViewFragment {

    private WeekListHost dayList;
    private WeekListAdapter dayAdapter;

    /**
     * Packs the start state into the fragment arguments under these keys; dayCount is always 1
     * here.
     */
    public static WeekPresenter newInstance(int julianDay, float zoom, int initialScroll, boolean scrollToNow) {
        WeekPresenter fragment = new WeekPresenter();
        Bundle arguments = new Bundle();
        arguments.putInt("dayCount", 1);
        arguments.putInt("activeJulianDay", julianDay);
        arguments.putInt("initialScroll", initialScroll);
        arguments.putFloat("initialZoom", zoom);
        arguments.putBoolean("scrollToNow", scrollToNow);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dayAdapter = new WeekListAdapter(getActivity());
        // The list is fully set up before super.onViewCreated, so an onActiveDayChanged call made
        // during it finds the list ready.
        dayList = new ListViewWrapper(this, (ListView) view.findViewById(R.id.day_list));
        dayList.setAdapter(dayAdapter);
        dayList.setChoiceMode();
        dayList.setFriction();
        dayList.setOnItemClickListener(new ItemClickForwarder(this));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onActiveDayChanged(int julianDay) {
        // Also called from onCreate, before the list exists.
        if (dayList != null) {
            // The row for a day is its Julian day minus the epoch day.
            int position = dayAdapter.getPosition(julianDay);
            // Marks the row as checked; setSelection then moves it into view at once, without a
            // smooth scroll.
            dayList.checkItem(position);
            dayList.setSelection(position);
        }
    }

    final void onItemClick(long julianDay) {
        // Runs onDayJumped before goToJulianDay; the id of a WeekListAdapter row is its Julian
        // day.
        onDayJumped((int) julianDay);
        goToJulianDay((int) julianDay);
    }
}
