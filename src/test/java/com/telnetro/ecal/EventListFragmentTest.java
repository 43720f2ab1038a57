/*
 * Drives the main activity's list view against the data that CalendarFixture inserts. It picks
 * spinner entry 6 to show EventListFragment and reads both tabs' adapters. It then loads more
 * days, searches from the toolbar and collapses the search. Finally it deletes every event and
 * task and checks that the empty list stops loading. The main looper is idled after each action,
 * so queued loads finish before the adapters are read.
 */
package com.telnetro.ecal;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.OnboardingChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventListFragmentTest extends CalendarFixture {

    @Test
    public void listsUpcomingEventsInBothTabsAndSearchesThem() {
        // Every AsyncTask then runs inline on the thread that executes it, so its result is
        // already posted by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the main screen's spinner picks the list view
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
        OnboardingChecker.needsOnboarding(RuntimeEnvironment.getApplication());
        EcalActivity host = Robolectric.buildActivity(EcalActivity.class).setup().get();
        ((Spinner) host.findViewById(R.id.toolbar_spinner)).setSelection(6);
        // Idling commits the fragment transaction that the spinner selection queued; without it
        // findFragmentById would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        EventListFragment fragment = (EventListFragment) host.getFragmentManager().findFragmentById(R.id.fragment_container);

        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) fragment.getView().findViewById(R.id.titles)).getChildAt(0);
        assertEquals("Default", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Detailed", ((TextView) tabs.getChildAt(1)).getText().toString());
        // a short list loads 15 more days at a time until it fills the screen
        String upcoming = rows(fragment.defaultAdapter);
        // Each entry is shown as its offset in days from firstDay, so "Dentist@2" lies two days
        // after it. The list reaches past the first 15 days, so only the start of the list is
        // checked.
        assertTrue(upcoming, upcoming.startsWith("[Weekly Standup@1, Dentist@2, Buy milk@3, Weekly Standup@8, Weekly Standup@15,"));
        // The Detailed tab's adapter must hold the same entries in the same order as the Default
        // one.
        assertEquals(upcoming, rows(fragment.detailedAdapter));
        int count = fragment.defaultAdapter.getCount();
        // Calling the listener directly does what scrolling to the end of the list would do. The
        // count must grow because the later days hold more occurrences.
        fragment.refreshListener.onLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.defaultAdapter.getCount() > count);

        MenuItem search = host.toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dentist", false);
        shadowOf(Looper.getMainLooper()).idle();
        String found = rows(fragment.detailedAdapter);
        // The query narrows both adapters alike: the list must begin with the matching event, and
        // no standup may remain.
        assertTrue(found, found.startsWith("[Dentist@2") && !found.contains("Standup"));
        assertEquals(found, rows(fragment.defaultAdapter));
        // cleared and typed again: the event is found again
        ((SearchView) search.getActionView()).setQuery("", false);
        ((SearchView) search.getActionView()).setQuery("dentist", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Typing the same query again after clearing it must run the search again rather than be
        // ignored.
        assertEquals(found, rows(fragment.detailedAdapter));

        search.collapseActionView();
        // More days were loaded above, so the list may now be longer than before. Only a prefix of
        // the original string's length is compared, with the cut-off "]" added back.
        assertEquals(upcoming, rows(fragment.detailedAdapter).substring(0, upcoming.length() - 1) + "]");

        // with nothing ahead, the empty list widens its window for a year, then stops loading
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(TasksContract.uri, null, null);
        // Runs queued tasks one at a time, at most 1000 of them. A list that keeps rescheduling
        // its own loads then fails the isIdle assertion instead of hanging the test.
        for (int i = 0; i < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(0, fragment.defaultAdapter.getCount());
    }

    /**
     * Each entry becomes title@offset with offset = julianDay - firstDay. For example, an entry
     * titled Dentist on firstDay + 2 gives "Dentist@2". The entries are read straight from
     * adapter.items.
     */
    private String rows(EventsAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (EventListEntry entry : adapter.items) {
            rows.add(entry.event.getEventTitle() + "@" + (entry.julianDay - firstDay));
        }
        return rows.toString();
    }
}
