/*
 * Switches the main calendar view when an item is picked in the view-type selector. A new position
 * dismisses the add menu, saves the position as last_selected_viewtype, reloads events and records
 * it in lastViewType. It then sets the adapter's view type, builds the matching fragment from the
 * selected day and swaps it into fragment_container with a short fade.
 */
package com.telnetro.ecal;

import android.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.telnetro.ecal.agendaview.AgendaFragmentFactory;
import com.telnetro.ecal.agendaview.AgendaListFactory;
import com.telnetro.ecal.monthview.MonthViewFragment;
import com.telnetro.ecal.weekview.WeekFragment;
import com.telnetro.ecal.weekview.WeekPresenter;

final class ViewTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    private final EcalActivity activity;

    ViewTypeSelectedListener(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picking the current position again returns early, so no fragment is rebuilt and the
        // preference is not rewritten.
        if (activity.lastViewType == position) {
            return;
        }
        activity.dismissAddMenu();
        // apply writes the preference asynchronously, so the switch does not wait on storage.
        activity.prefs.edit().putInt("last_selected_viewtype", position).apply();
        activity.reloadEvents();
        activity.lastViewType = position;

        Log.i("ecal", "switch view to: " + position);
        AbstractCalendarFragment fragment;
        // Positions 1 and 2 both use WeekFragment, with 3 and 7 days. Positions 3 to 6 map to the
        // agenda, month, agenda list and event list fragments, and any other position, including
        // 0, falls back to WeekPresenter with view type 0.
        switch (position) {
            case 1:
                activity.viewTypeAdapter.setViewType(1);
                // pendingJulianDay is passed along with a flag that is true when it holds the
                // Integer.MIN_VALUE sentinel.
                fragment = WeekFragment.newInstance(activity.selectedDay, 3, activity.zoomFactor, activity.pendingJulianDay, activity.pendingJulianDay == Integer.MIN_VALUE);
                break;
            case 2:
                activity.viewTypeAdapter.setViewType(2);
                fragment = WeekFragment.newInstance(activity.selectedDay, 7, activity.zoomFactor, activity.pendingJulianDay, activity.pendingJulianDay == Integer.MIN_VALUE);
                break;
            case 3:
                activity.viewTypeAdapter.setViewType(3);
                fragment = AgendaFragmentFactory.newInstance(activity.selectedDay);
                break;
            case 4:
                activity.viewTypeAdapter.setViewType(4);
                fragment = MonthViewFragment.newInstance(activity.selectedDay);
                break;
            case 5:
                activity.viewTypeAdapter.setViewType(5);
                fragment = AgendaListFactory.newInstance(activity.selectedDay);
                break;
            case 6:
                activity.viewTypeAdapter.setViewType(6);
                fragment = EventListFragment.newInstance(activity.selectedDay);
                break;
            default:
                activity.viewTypeAdapter.setViewType(0);
                fragment = WeekPresenter.newInstance(activity.selectedDay, activity.zoomFactor, activity.pendingJulianDay, activity.pendingJulianDay == Integer.MIN_VALUE);
                break;
        }

        FragmentManager fm = activity.getFragmentManager();

        // commitAllowingStateLoss lets the replacement go through even after the activity state
        // has been saved, at the cost that the change may not survive a restore.
        fm.beginTransaction()
                .setCustomAnimations(R.animator.anim_fade_in_short, R.animator.anim_fade_out_short)
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // ignore
    }
}
