package com.telnetro.ecal;

import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.telnetro.ecal.eventsadapter.EventListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestCalendarHost host = Robolectric.setupActivity(TestCalendarHost.class);
        EventListFragment fragment = EventListFragment.newInstance(firstDay);
        host.show(fragment);
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) fragment.getView().findViewById(R.id.titles)).getChildAt(0);
        assertEquals("Default", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Detailed", ((TextView) tabs.getChildAt(1)).getText().toString());
        // a short list loads 15 more days at a time until it fills the screen
        String upcoming = rows(fragment.defaultAdapter);
        assertTrue(upcoming, upcoming.startsWith("[Weekly Standup@1, Dentist@2, Buy milk@3, Weekly Standup@8, Weekly Standup@15,"));
        assertEquals(upcoming, rows(fragment.detailedAdapter));
        int count = fragment.defaultAdapter.getCount();
        fragment.refreshListener.onLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.defaultAdapter.getCount() > count);

        MenuBuilder menu = new MenuBuilder(host);
        fragment.onCreateOptionsMenu(menu, host.getMenuInflater());
        MenuItem search = menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dentist", false);
        shadowOf(Looper.getMainLooper()).idle();
        String found = rows(fragment.detailedAdapter);
        assertTrue(found, found.startsWith("[Dentist@2") && !found.contains("Standup"));
        assertEquals(found, rows(fragment.defaultAdapter));

        search.collapseActionView();
        assertEquals(upcoming, rows(fragment.detailedAdapter).substring(0, upcoming.length() - 1) + "]");
    }

    private String rows(EventsAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (EventListEntry entry : adapter.items) {
            rows.add(entry.event.getEventTitle() + "@" + (entry.eventColor - firstDay));
        }
        return rows.toString();
    }
}
