/*
 * Drives the main screen's month view under Robolectric, using a fixed clock and a calendar
 * provider filled in setUp. setUp pins the time provider to noon on one Julian day and makes
 * AsyncTask work run inline. It then creates one local calendar and inserts a timed event that
 * day, a two-day all-day event, a timed event thirty days later and ten daily morning events;
 * tearDown puts the system clock back. The single test checks the grid's dots and the event list,
 * a tap on a day cell, opening an event, paging forward and back, and the search action, idling
 * the main looper after each step so posted work lands before the asserts.
 */
package com.telnetro.ecal.monthview;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.MotionEvent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.SearchActivity;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.util.OnboardingChecker;
import com.telnetro.ecal.util.SystemTimeProvider;
import com.telnetro.ecal.util.TestClock;
import com.telnetro.ecal.util.TimeProviderHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.telnetro.ecal.CalendarFixture.insertEvent;
import static com.telnetro.ecal.CalendarFixture.millis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MonthViewFragmentTest {

    /** 10 March 2027, a Wednesday. */
    private int day;
    /**
     * Installed through TimeProviderHolder in setUp, so its now field is the time the app reads
     * for the whole test.
     */
    private final TestClock clock = new TestClock();

    @Before
    public void setUp() {
        StandIns.register();
        // Runs each AsyncTask body on the calling thread, so provider queries finish before the
        // next statement instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Time time = new Time();
        time.set(10, 2, 2027);
        // time.set takes month day, zero-based month and year, so month 2 is the grid month
        // asserted later as 2; normalize(true) gives epoch millis, and with gmtoff that yields the
        // local Julian day.
        day = Time.getJulianDay(time.normalize(true), time.gmtoff);
        // the device's date is 10 March 2027
        clock.now = millis(day, 12);
        // The holder is static and outlives the test, which is why tearDown must restore it;
        // otherwise later tests in the same process would keep the frozen clock.
        TimeProviderHolder.provider = clock;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF43A047);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        // CalendarContract only accepts new calendars through a sync-adapter URI that carries
        // CALLER_IS_SYNCADAPTER plus the account name and type.
        Uri calendars = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        long calendarId = ContentUris.parseId(resolver.insert(calendars, calendar));
        insertEvent(calendarId, "Dentist", millis(day, 15), millis(day, 16), false);
        // All-day events are stored at UTC midnights, hence utc. The end at day+4 is exclusive, so
        // the trip covers day+2 and day+3 and shows twice in the list as Trip@2 and Trip@3.
        insertEvent(calendarId, "Trip", utc(day + 2), utc(day + 4), true);
        insertEvent(calendarId, "Concert", millis(day + 30, 20), millis(day + 30, 22), false);
        // i runs from 5 to 14: ten one-hour events, one per day starting at day+5, so the list
        // holds more rows than the substring check below looks at.
        for (int i = 5; i < 15; i++) {
            insertEvent(calendarId, "Gym", millis(day + i, 7), millis(day + i, 8), false);
        }
    }

    @After
    public void tearDown() {
        TimeProviderHolder.provider = new SystemTimeProvider();
    }

    @Test
    public void showsTheMonthsEventsAsDotsAndInTheList() {
        // the main screen opens on the month view, which its spinner shows until another is picked
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
        OnboardingChecker.needsOnboarding(RuntimeEnvironment.getApplication());
        EcalActivity host = Robolectric.buildActivity(EcalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MonthViewFragment fragment = (MonthViewFragment) host.getFragmentManager().findFragmentById(R.id.fragment_container);

        MonthView grid = fragment.monthView;
        assertEquals(2, grid.getCurrentMonth());
        // eventsByDay is indexed from the grid's first Julian day, which can fall in the previous
        // month, so each index is a Julian day minus getJulianStartDay.
        assertEquals("Dentist", grid.eventsByDay.get(day - grid.getJulianStartDay()).get(0).getEventTitle());
        assertEquals("Trip", grid.eventsByDay.get(day + 3 - grid.getJulianStartDay()).get(0).getEventTitle());
        // Only 40 characters are compared: the five entries shown take exactly 12+8+8+7+5 = 40,
        // which cuts off the remaining Gym rows.
        assertEquals("[Dentist@0, Trip@2, Trip@3, Gym@5, Gym@6", rows(fragment, day).substring(0, 40));
        assertEquals(day, fragment.tappedJulianDay);

        // a tap on the cell of the trip's first day selects it and scrolls the list to it
        tap(grid, day + 2 - grid.getJulianStartDay());
        // Taps the cell at offset day+2 from the grid start, then idles so the selection and the
        // list scroll are applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day + 2, fragment.tappedJulianDay);
        // Position 1 is the first Trip row, because only the Dentist row at 0 comes before it.
        assertEquals(1, fragment.listView.getFirstVisiblePosition());
        // The host activity keeps the selected day in a private field, read here reflectively.
        assertEquals(day + 2, (int) ReflectionHelpers.getField(host, "selectedDay"));

        // Row 0 is the Dentist event, so the detail intent must carry the begin time it was
        // inserted with.
        fragment.listView.getWrappedList().performItemClick(null, 0, 0);
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(millis(day, 15), details.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // the next page is April, with the concert
        fragment.viewPager.setCurrentItem(601);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 601 is the one after the opening page, as month index 3 here shows; its list holds
        // only the concert, 30 days after day.
        assertEquals(3, fragment.monthView.getCurrentMonth());
        assertEquals("[Concert@30]", rows(fragment, day));

        // pulling the list down at its top goes back to March
        fragment.onRefresh(SwipyRefreshLayoutDirection.TOP);
        shadowOf(Looper.getMainLooper()).idle();
        // A TOP refresh pages back one month, to index 2 again.
        assertEquals(2, fragment.monthView.getCurrentMonth());

        // the menu opens the search
        assertTrue(((Toolbar) host.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0));
        // performIdentifierAction returned true above, and the intent it started names
        // SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Renders the adapter's rows as title@offset, where offset is the row's Julian day minus day;
     * a trip row on day+2 becomes Trip@2.
     */
    private static String rows(MonthViewFragment fragment, int day) {
        List<String> rows = new ArrayList<>();
        for (EventListEntry entry : fragment.adapter.items) {
            rows.add(entry.event.getEventTitle() + "@" + (entry.julianDay - day));
        }
        return rows.toString();
    }

    /**
     * Sends a down and, 50 ms later, an up at the centre of the cell at the given offset from the
     * grid's first day: column index % 7 past the week-number strip, row index / 7. For index 9
     * the point is 2.5 cell widths past the strip and 1.5 row heights down.
     */
    private static void tap(MonthView grid, int index) {
        float cellWidth = (grid.getWidth() - grid.weekNumberWidth) / 7f;
        float x = grid.weekNumberWidth + cellWidth * (index % 7 + 0.5f);
        // Row height is the view height per visible day times 7, which is the height per week;
        // with 42 days and a height of 420, 420 / 42 * 7 = 70.
        float y = grid.getHeight() / (grid.getJulianEndDay() - grid.getJulianStartDay() + 1) * 7f * (index / 7 + 0.5f);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns midnight UTC at the start of the given Julian day, in epoch millis, which is the
     * form all-day events use.
     */
    private static long utc(int julianDay) {
        Time time = new Time(Time.TIMEZONE_UTC);
        time.setJulianDay(julianDay);
        return time.normalize(true);
    }
}
