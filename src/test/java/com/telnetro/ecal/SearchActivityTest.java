/*
 * Drives SearchActivity against CalendarFixture's data. It types queries into the SearchView it
 * finds in the window, checks the first result and the result count, loads more days, opens a
 * result and finally leaves with back. The main looper is idled after each query so the search's
 * results reach the list adapter.
 */
package com.telnetro.ecal;

import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.eventsadapter.EventListEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest extends CalendarFixture {

    @Test
    public void findsEventsTypedInAnyCaseAndOpensThem() {
        // Every AsyncTask runs inline on the thread that executes it, so a search's work is done
        // when the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The SearchView is found by walking the decor view, since the test looks it up by type
        // rather than by id.
        SearchView searchView = find(activity.getWindow().getDecorView());
        StickyListHeadersListView list = activity.findViewById(R.id.sticky_listview);

        // The query is upper case while the title is not, so the search must ignore case.
        searchView.setQuery("DENTIST", false);
        shadowOf(Looper.getMainLooper()).idle();
        EventListEntry first = (EventListEntry) list.getAdapter().getItem(0);
        assertEquals("Dentist", first.event.getEventTitle());
        // cleared and typed again: the same results come back
        int found = list.getAdapter().getCount();
        searchView.setQuery("", false);
        searchView.setQuery("DENTIST", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found, list.getAdapter().getCount());

        // scrolling to the end widens the searched range by 15 days
        int loaded = activity.loadedCount;
        // onLoadMore adds 15 to loadedCount at once, before any looper idling.
        new SearchCallback(activity).onLoadMore();
        assertEquals(loaded + 15, activity.loadedCount);

        // The click goes to the wrapped ListView at position 0, as a tap on the first row would.
        list.getWrappedList().performItemClick(null, 0, 0);
        assertEquals(EventDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        searchView.setQuery("standup", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Weekly Standup", ((EventListEntry) list.getAdapter().getItem(0)).event.getEventTitle());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search in child order that returns the first SearchView found, or null when the
     * tree holds none.
     */
    private static SearchView find(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
