package com.telnetro.ecal.agendaview;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.AbstractCalendarFragment;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;

/**
 * The agenda grid: a page a month, the whole weeks around it in rows of seven day cells, with the
 * weather of the coming days.
 */
public final class AgendaFragmentFactory extends AbstractAgendaFragment {
    /** Null until the weather task has loaded it; new pages get it from here. */
    SparseArray<DayForecast> weatherData;

    public AgendaFragmentFactory() {
        super("/view/agenda/");
    }

    public static AbstractCalendarFragment newInstance(int julianDay) {
        AgendaFragmentFactory fragment = new AgendaFragmentFactory();
        Bundle args = new Bundle();
        args.putInt("activeDay", julianDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        new WeatherLoadTask(this, activity).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agenda, container, false);
    }

    @Override
    protected AgendaAdapter createAdapter(int todayJulianDay) {
        WeekDayAdapter adapter = new WeekDayAdapter();
        adapter.weekStart = settings.getWeekStartIndex();
        adapter.wholeMonth = true;
        adapter.weatherData = weatherData;
        return adapter;
    }

    /**
     * The same day of the month offset months away, or that month's last day if it is shorter.
     */
    @Override
    protected int getJulianDayOffset(Time time, int offset) {
        int monthDay = time.monthDay;
        time.monthDay = 1;
        time.month += offset;
        time.normalize(true);
        time.monthDay = Math.min(monthDay, time.getActualMaximum(Time.MONTH_DAY));
        return TimeProviderHolder.provider.getJulianDayOfMillis(time.normalize(true));
    }

    @Override
    protected int getPeriodStart(int julianDay) {
        return AgendaRangeAdapter.periodStart(julianDay, settings.getWeekStartIndex(), true);
    }

    @Override
    protected int getPeriodEnd(int periodStart, int julianDay) {
        return AgendaRangeAdapter.periodEnd(julianDay, settings.getWeekStartIndex(), true);
    }

    /** Months from the month of activeDay to that of julianDay. */
    @Override
    protected int getPageOffset(int activeDay, int julianDay) {
        Time time = new Time();
        time.setJulianDay(julianDay);
        int months = time.year * 12 + time.month;
        time.setJulianDay(activeDay);
        return months - time.year * 12 - time.month;
    }
}
