/*
 * Robolectric tests of the list and month home-screen widgets through ShadowAppWidgetManager,
 * which creates each widget from its provider class and layout and hands back the views a host
 * would show. The tests read collection rows through each list's adapter, waiting with
 * WearCompanionTest.settle until a condition holds. They then change the calendar or a widget
 * colour and wait again for the views to follow. tap() rebuilds a row through
 * CalendarMonthAppWidgetListService's factory and clicks it inside the list, so the Intent of the
 * started activity can be read back. The events and days come from CalendarFixture fields such as
 * firstDay, oneOffId and resolver.
 */
package com.telnetro.ecal;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceFragment;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.telnetro.ecal.preferences.WidgetColorsActivity;
import com.telnetro.ecal.widget.CalendarAppWidgetProvider;
import com.telnetro.ecal.widget.CalendarMonthAppWidgetListService;
import com.telnetro.ecal.widget.CalendarMonthAppWidgetProvider;
import com.telnetro.preferences.ColorPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widgets as a host shows them: their collections filled by the app's list
 * service, following the calendar and the widget settings; a tapped row opens in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends CalendarFixture {

    /**
     * One shadow manager per test instance, used both by the tests and by background().
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

    @Before
    public void placeInAHost() {
        // A collection binds its service only in an AppWidgetHostView: each update makes new views.
        host.setAlwaysRecreateViewsDuringUpdate(true);
    }

    @Test
    public void listWidgetShowsTheComingEventsAndFollowsTheCalendarAndTheSettings() throws Exception {
        int widget = host.createWidget(CalendarAppWidgetProvider.class, R.layout.widget_list);
        AbsListView list = host.getViewFor(widget).findViewById(R.id.events_list);
        // The rows arrive from the list service after creation, so the test waits for a non-zero
        // count before reading them.
        WearCompanionTest.settle(() -> list.getAdapter().getCount() > 0);
        // Each day a line, then its events: two weeks from today.
        assertEquals("[-, Weekly Standup, -, Dentist, -, Buy milk, -, Weekly Standup]", rows(list).toString());

        // Position 3 is the Dentist row in the order above (-, Weekly Standup, -, Dentist), so the
        // Intent must view that event.
        Intent open = tap(list, 3);
        assertEquals("com.telnetro.ecal.EcalActivity", open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The data is the event URI plus oneOffId, and the begin-time extra is that occurrence's
        // start, millis(firstDay + 2, 15).
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + oneOffId, open.getData().toString());
        assertEquals(millis(firstDay + 2, 15), open.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        ContentValues lunch = new ContentValues();
        lunch.put(CalendarContract.Events.CALENDAR_ID, 1);
        lunch.put(CalendarContract.Events.TITLE, "Lunch");
        lunch.put(CalendarContract.Events.DTSTART, millis(firstDay + 1, 12));
        lunch.put(CalendarContract.Events.DTEND, millis(firstDay + 1, 13));
        lunch.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
        // The only change made is the insert through the resolver. The widget must notice it by
        // itself, which the wait for "Lunch" checks.
        resolver.insert(CalendarContract.Events.CONTENT_URI, lunch);
        WearCompanionTest.settle(() -> rows(list).contains("Lunch"));
        // Lunch, at 12:00–13:00 on firstDay + 1, is expected right after the first Weekly Standup,
        // with no day line between them.
        assertEquals("[-, Weekly Standup, Lunch, -, Dentist, -, Buy milk, -, Weekly Standup]", rows(list).toString());

        WidgetColorsActivity settings = Robolectric.setupActivity(WidgetColorsActivity.class);
        // The colour is set on the ColorPreference found by key in the fragment tagged "prefs".
        // The live widget must then pick it up.
        PreferenceFragment colors = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("prefs");
        ((ColorPreference) colors.findPreference("widget_background_color")).setColor(0xFFE53935);
        // 0xFFE53935 is an opaque ARGB colour. The wait ends once the body's background reports
        // it.
        WearCompanionTest.settle(() -> background(widget) == 0xFFE53935);
        assertEquals(0xFFE53935, background(widget));
    }

    @Test
    public void monthWidgetShowsTheMonthAndTheComingEvents() throws Exception {
        int widget = host.createWidget(CalendarMonthAppWidgetProvider.class, R.layout.widget_month);
        AbsListView list = host.getViewFor(widget).findViewById(R.id.month_event_list);
        WearCompanionTest.settle(() -> list.getAdapter().getCount() > 0);
        assertEquals("[-, Weekly Standup, -, Dentist, -, Buy milk, -, Weekly Standup]", rows(list).toString());

        // Today's cell in its own colour, the days with events or tasks marked.
        AbsListView grid = host.getViewFor(widget).findViewById(R.id.month_daygrid);
        // 42 cells are 6 weeks of 7 days.
        assertEquals(42, grid.getAdapter().getCount());
        int today = -1;
        // Scans all 42 cells for the today background 0xFFBBDEFB; if several match, the last one
        // wins.
        for (int i = 0; i < 42; i++) {
            if (((ColorDrawable) grid.getAdapter().getView(i, null, grid).getBackground()).getColor() == 0xFFBBDEFB) {
                today = i;
            }
        }
        Time time = new Time();
        time.setJulianDay(firstDay);
        // The highlighted cell must show the day of month of firstDay, which ties the highlight to
        // firstDay.
        assertEquals(String.valueOf(time.monthDay), text(grid.getAdapter().getView(today, null, grid), R.id.day_number));
        List<Integer> marked = new ArrayList<>();
        for (int i = today; i <= today + 3; i++) {
            marked.add(grid.getAdapter().getView(i, null, grid).findViewById(R.id.day_marker).getVisibility());
        }
        // 4 is View.INVISIBLE and 0 is View.VISIBLE: the highlighted cell has no marker, and each
        // of the next three days has one.
        assertEquals("[4, 0, 0, 0]", marked.toString());

        Intent open = tap(grid, today + 2);
        assertEquals("com.telnetro.ecal.EcalActivity", open.getComponent().getClassName());
        // Tapping a day cell opens the app at that day's midnight, given as a calendar time URI
        // built from millis(firstDay + 2, 0).
        assertEquals("content://com.android.calendar/time/" + millis(firstDay + 2, 0), open.getData().toString());
    }

    /**
     * Taps a row as a launcher does, through the list service's factory, whose rows the service's
     * binder marks as collection items (the host part that Robolectric's adapter leaves out).
     */
    private static Intent tap(AbsListView list, int position) throws Exception {
        // The same service Intent the adapter was bound with, so the factory serves the widget's
        // own rows.
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(CalendarMonthAppWidgetListService.class).onGetViewFactory(intent);
        // onCreate is called first, as the factory lifecycle expects before getCount and
        // getViewAt.
        factory.onCreate();
        WearCompanionTest.settle(() -> factory.getCount() > position);
        RemoteViews row = factory.getViewAt(position);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // A host shows the row inside the collection's view, where its tap finds the template.
        View view = row.apply(list.getContext(), list);
        // addViewInLayout is protected on ViewGroup, so it is called through reflection. It puts
        // the row at index 0 under the list without requesting a new layout pass.
        ReflectionHelpers.callInstanceMethod(ViewGroup.class, list, "addViewInLayout", ClassParameter.from(View.class, view),
                ClassParameter.from(int.class, 0), ClassParameter.from(ViewGroup.LayoutParams.class, new AbsListView.LayoutParams(-1, -2)));
        list.performItemClick(view, position, position);
        // The activity the click started is read from the application's shadow, since the tap goes
        // through the row's intent and not through an activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The event titles of the rows, and "-" for each day's line. */
    private static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row without an event_title view is taken to be a day line.
            rows.add(row.findViewById(R.id.event_title) == null ? "-" : text(row, R.id.event_title));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int background(int widget) {
        // Reads the colour from the host's current views each time. Views are recreated on every
        // update, so a stored view could be out of date.
        return ((ColorDrawable) host.getViewFor(widget).findViewById(R.id.widget_body).getBackground()).getColor();
    }
}
