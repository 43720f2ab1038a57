/*
 * Week screen fragment built on AbstractWeekViewFragment. newInstance packs the start day, day
 * count, zoom, hour and scroll flag into its arguments bundle. The view is inflated from
 * fragment_week and given a LayoutTransition whose listener sets transitionRunning while an
 * animation is in progress. While that flag is set, showEvents keeps only the latest event list in
 * pendingEvents2, and the listener shows that list when the transition ends. Range changes go both
 * to the base class and to the weather header.
 */
package com.telnetro.ecal.weekview;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.EcalApplication;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.SimpleWeatherHeader;

import java.util.List;

public final class WeekFragment extends AbstractWeekViewFragment
{
    SimpleWeatherHeader headerView2;

    public WeekFragment()
    {
        super();
    }

    public final static WeekFragment newInstance(int startJulianDay, int numberOfDays, float initialZoom, int initialHour, boolean scrollToNow)
    {
        WeekFragment fragment = new WeekFragment();
        Bundle arguments = new Bundle();
        // These bundle keys must match the ones the base fragment reads back.
        arguments.putInt("dayCount", numberOfDays);
        arguments.putInt("activeJulianDay", startJulianDay);
        arguments.putInt("initialScroll", initialHour);
        arguments.putFloat("initialZoom", initialZoom);
        arguments.putBoolean("scrollToNow", scrollToNow);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onRangeChanged(int startJulianDay, int activeJulianDay, int numberOfDays, int daysPerScreen, int[] dows)
    {
        super.onRangeChanged(startJulianDay, activeJulianDay, numberOfDays, daysPerScreen, dows);
        // headerView2 is dereferenced here, so a range change must not arrive before onViewCreated
        // assigns it.
        headerView2.onRangeChanged(startJulianDay, activeJulianDay, numberOfDays, daysPerScreen, dows);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_week, container, false);
    }

    @Override
    protected final void showEvents(List<? extends EventInfo> events)
    {
        // Each call during a transition replaces the queued list, so only the latest one is shown
        // afterwards.
        if(transitionRunning)
        {
            pendingEvents2 = events;
            return;
        } else
        {
            super.showEvents(events);
            return;
        }
    }

    @Override
    public final void onViewCreated(View viewToUse, Bundle savedInstanceState)
    {
        // The header is looked up before the base class sets up the rest of the view.
        headerView2 = (SimpleWeatherHeader)viewToUse.findViewById(R.id.simple_weather_header);
        super.onViewCreated(viewToUse, savedInstanceState);
        LayoutTransition transit = new LayoutTransition();
        // LayoutTransition.enableTransitionType is only available from API 16, so older devices
        // keep the default transition types.
        if (Build.VERSION.SDK_INT >= 16)
            transit.enableTransitionType(4);
        transit.addTransitionListener(new WeekFragmentTransitionListener(this));
        ((ViewGroup) viewToUse).setLayoutTransition(transit);
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Records a screen view under the week path on each start.
        EcalApplication.trackScreen(getActivity(), "/view/week/");
    }

    /**
     * Shared with WeekFragmentTransitionListener, which sets and clears it.
     */
    boolean transitionRunning;
    List<? extends EventInfo> pendingEvents2;
}
