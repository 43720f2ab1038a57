/*
 * Base fragment that links a calendar view to its host activity and turns lifecycle events,
 * broadcasts, preference changes and a one-minute ticker into subclass hooks. onAttach must run
 * first, because it sets the host that onCreate uses to register the date receiver. Each
 * registration is undone in the matching callback: onDetach, onDestroy or onPause.
 */
package com.telnetro.ecal;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.telnetro.ecal.util.icons.AppPreferences;

public abstract class AbstractCalendarFragment extends Fragment {

    /**
     * Cast from the activity in onAttach, so a host that does not implement CalendarHostCallbacks
     * fails there with ClassCastException.
     */
    public CalendarHostCallbacks host;
    public AppPreferences settings;
    SharedPreferences prefs;
    Handler handler;
    /**
     * Week start seen at the last resume; it stays -1 until the first resume, which stores the
     * value without calling the hook.
     */
    int weekStartDay = -1;
    private BroadcastReceiver jumpReceiver = new CalendarActionReceiver(this);
    private BroadcastReceiver dateChangedReceiver = new DateChangedReceiver(this);
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new FragmentPrefListener(this);
    private Runnable minuteTicker = new MinuteTicker(this);
    private final int backgroundColorRes;

    public AbstractCalendarFragment(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = (CalendarHostCallbacks)activity;
        this.settings = AppPreferences.getInstance(activity);
        this.prefs = this.settings.prefs;
        this.prefs.registerOnSharedPreferenceChangeListener(prefListener);
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(backgroundColorRes));
        // Sets the background of the whole activity window, so the color of the most recently
        // attached fragment is the one shown.
        getActivity().getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new Handler();
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        // Date change is a system broadcast, so it is registered through the host Context rather
        // than LocalBroadcastManager; it is removed in onDestroy.
        host.registerReceiver(dateChangedReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        host.unregisterReceiver(dateChangedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resetScrollState();
        // Updates the time indicator now and then reposts itself every 60 seconds until onPause
        // removes it.
        minuteTicker.run();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter("com.telnetro.ecal.ACTION_JUMP_TO_DAY");
        filter.addAction("com.telnetro.ecal.ACTION_FOCUS_EVENT");
        filter.addAction("con.telnetro.ecal.ACTION_DISCARD_SELECTION");
        broadcastManager.registerReceiver(jumpReceiver, filter);
        long selTime = host.getSelectedTime();
        applyTime(selTime);

        // Example: if 1 was stored and the setting now reads 2, the field becomes 2 and
        // onWeekStartsChanged runs once.
        if(weekStartDay != -1) {
            int currentStartDay = AppPreferences.getInstance(getActivity()).getWeekStart();
            if(currentStartDay != weekStartDay) {
                weekStartDay = currentStartDay;
                onWeekStartsChanged();
            }
        } else {
            weekStartDay = AppPreferences.getInstance(getActivity()).getWeekStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(minuteTicker);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(jumpReceiver);
    }

    public final void openEvent(EventInfo event, View view) {
        host.showEventDetails(event, view);
    }

    protected abstract void resetScrollState();

    public final void refreshHost() {
        host.reloadEvents();
    }
    public abstract void updateTimeIndicator();
    public final void goToJulianDay(int julianDay) {
        host.selectJulianDay(julianDay);
    }

    protected abstract void applyTime(long selTime);

    protected void onDayEndsChanged() {}

    protected void onDayStartsChanged() {}

    protected void onWeekStartsChanged() {}

    public abstract void onDateChanged(int newJulianDay);

    public final boolean isSelectionActive() {
        return host.hasSelection();
    }

    /**
     * CalendarActionReceiver calls this before goToJulianDay hands the day to the host.
     */
    protected abstract void onDayJumped(int julianDay);

}
