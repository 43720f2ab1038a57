/*
 * Builds the agenda fragment that shows one week per page. newInstance stores the active Julian
 * day in the arguments. This class then overrides AbstractAgendaFragment's hooks so that each
 * period starts on the settings' week-start day, found by AgendaRangeAdapter.periodStart without
 * whole months, and ends six days later. Page offsets and day offsets both step by seven days.
 */
package com.telnetro.ecal.agendaview;

import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.AbstractCalendarFragment;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;

/**
 * The agenda list: a page a week, each day's events listed in its column.
 */
public final class AgendaListFactory extends AbstractAgendaFragment {

    public AgendaListFactory() {
        super("/view/agendalist/");
    }

    /**
     * The active day travels as a Julian day under "activeDay". setArguments keeps it when the
     * fragment is re-created.
     */
    public static AbstractCalendarFragment newInstance(int julianDay) {
        AgendaListFactory fragment = new AgendaListFactory();
        Bundle args = new Bundle();
        args.putInt("activeDay", julianDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agenda, container, false);
    }

    @Override
    protected AgendaAdapter createAdapter(int todayJulianDay) {
        WeekDayAdapter adapter = new WeekDayAdapter();
        // The adapter takes the same settings value that getPeriodStart uses, so both count weeks
        // from the same weekday.
        adapter.weekStart = settings.getWeekStartIndex();
        return adapter;
    }

    /** The same weekday offset weeks away. */
    @Override
    protected int getJulianDayOffset(Time time, int offset) {
        // Adding whole weeks keeps the weekday: an offset of -1 from a Tuesday gives the Tuesday
        // seven days earlier.
        return TimeProviderHolder.provider.getJulianDayOfMillis(time.toMillis(true)) + 7 * offset;
    }

    @Override
    protected int getPeriodStart(int julianDay) {
        // With weekStart 1 (Monday), a Wednesday J has weekDay 3, so (3 - 1 + 7) % 7 = 2 and the
        // week starts at J - 2.
        return AgendaRangeAdapter.periodStart(julianDay, settings.getWeekStartIndex(), false);
    }

    @Override
    protected int getPeriodEnd(int periodStart, int julianDay) {
        // Every page spans exactly seven days, so julianDay is not needed here.
        return periodStart + 6;
    }

    /** Weeks from the week of activeDay to that of julianDay. */
    @Override
    protected int getPageOffset(int activeDay, int julianDay) {
        // Both starts are week starts, so the difference is an exact multiple of seven. With a
        // Monday start, a Wednesday J and J + 10 (a Saturday) start at J - 2 and J + 5, giving 7 /
        // 7 = 1 page.
        return (getPeriodStart(julianDay) - getPeriodStart(activeDay)) / 7;
    }
}
