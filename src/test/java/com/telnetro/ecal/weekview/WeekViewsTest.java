/*
 * Drives EcalActivity's day, 3-day and week fragments under Robolectric and checks, through the
 * laid-out event views, where events land and how paging, pinch zoom, long-press creation and drag
 * and drop behave, including what is written back to the calendar and task providers. setUp
 * inserts every fixture as an offset from today's Julian day. Each test then calls show(), which
 * builds a fresh activity on tomorrow with a chosen spinner position and waits until events are
 * laid out. A drag always runs hold, then dispatch, then save: hold long-presses and starts the
 * drag, dispatch feeds synthetic DragEvents, and save confirms through the action mode and waits
 * for the reload. Positions are read back through minutesAt, pixelToDay and dayOf, which turn
 * pixels into minutes or days from the first shown day.
 */
package com.telnetro.ecal.weekview;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v7.view.ActionMode;
import android.text.format.Time;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.eventeditor.EventEditorActivity;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.icons.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import static com.telnetro.ecal.CalendarFixture.insertEvent;
import static com.telnetro.ecal.CalendarFixture.insertForecast;
import static com.telnetro.ecal.CalendarFixture.millis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day, 3-day and week views, picked in the main screen's spinner on tomorrow, over a calendar
 * with a timed event (Dentist, tomorrow 15:00-16:00), a two-day trip from today 12:00, an all-day
 * holiday the day after tomorrow in a read-only calendar, a task due tomorrow, and tomorrow's
 * forecast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WeekViewsTest {

    private ContentResolver resolver;
    /**
     * Today's Julian day from the app's time provider; every fixture time and every expected day
     * below is an offset from it.
     */
    private int today;
    /**
     * Id of the writable Work calendar, kept so that tests can add more events to it after setUp.
     */
    private long work;
    private long dentistId;
    private long tripId;
    private long taskId;
    /**
     * Replaced on each show() call; fragment(), save() and frames() all act on the latest
     * activity.
     */
    private EcalActivity activity;

    @Before
    public void setUp() {
        StandIns.register();
        // Clearing the static instance field stops an AppPreferences object left over from an
        // earlier test from being reused.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        today = TimeProviderHolder.provider.getTodayJulianDay();
        work = insertCalendar("Work", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // Read access only, so the drag test can check that its event is refused.
        long holidays = insertCalendar("Holidays", CalendarContract.Calendars.CAL_ACCESS_READ);
        dentistId = insertEvent(work, "Dentist", millis(today + 1, 15), millis(today + 1, 16), false);
        tripId = insertEvent(work, "Trip", millis(today, 12), millis(today + 2, 12), false);
        Time utc = new Time(Time.TIMEZONE_UTC);
        utc.setJulianDay(today + 2);
        // All-day events are stored from UTC midnight, so the start comes from a UTC Time rather
        // than millis(), and the end is exactly one day (86,400,000 ms) later.
        insertEvent(holidays, "Holiday", utc.toMillis(true), utc.toMillis(true) + 86400000L, true);
        ContentValues task = new ContentValues();
        task.put("title", "Buy milk");
        task.put("task_list_id", 1);
        // Due at tomorrow 00:00, so the task appears in tomorrow's column of the all-day strip.
        task.put("due_date", millis(today + 1, 0));
        taskId = ContentUris.parseId(resolver.insert(TasksContract.uri, task));
        insertForecast(today + 1);
    }

    @Test
    public void eachViewShowsTheEventsInTheirDaysAndHoursPagesByItsRangeAndZooms() {
        // Each pass builds a new activity through show(), so a page turned in one pass does not
        // carry over to the next.
        for (int position = 0; position < 3; position++) {
            AbstractWeekViewFragment view = show(position);
            WeekView grid = view.weekView;
            int first = grid.getStartJulianDay();
            int last = grid.getEndJulianDay();
            View dentist = child(grid, "Dentist");
            // The child's top is in scrolled content coordinates, so subtracting scrollY gives the
            // view y that minutesAt expects; the +1 keeps the point inside the piece.
            int minutes = grid.minutesAt(dentist.getLeft() + 1, dentist.getTop() - grid.getScrollY() + 1);
            // minutes count from midnight of the first shown day. For example, with the view
            // starting today, Dentist at tomorrow 15:00 gives 1440 + 900 = 2340, which is day
            // offset 1 and hour 2340 % 1440 / 60 = 15.
            assertEquals(today + 1, first + minutes / 1440);
            assertEquals(15, minutes % 1440 / 60);
            // The trip runs from today 12:00 to today+2 12:00, so it belongs in the all-day strip,
            // not in the timed grid.
            assertEquals(null, child(grid, "Trip"));

            AllDayWeekView strip = activity.findViewById(R.id.allday_view);
            // The expected span is clipped to the shown range. In the day view, which shows only
            // tomorrow, first and last are both today+1, so the trip should cover just that
            // column.
            assertSpan(strip, first, "Trip", Math.max(first, today), Math.min(last, today + 2));
            assertSpan(strip, first, "Buy milk", today + 1, today + 1);
            // The holiday is on today+2, so it appears only when the range reaches that far.
            assertEquals(last >= today + 2, child(strip, "Holiday") != null);
            if (view instanceof WeekFragment) {
                ViewGroup weather = activity.findViewById(R.id.simple_weather_header);
                StandIns.waitFor(weather::isShown);
                // The header has one child per shown day, so tomorrow's forecast is at index
                // today+1-first; "21°" comes from the insertForecast fixture.
                assertEquals("21°", ((TextView) weather.getChildAt(today + 1 - first)).getText().toString());
            }

            // the next page, whose all-day strip is another height, rests with its events under their days
            insertEvent(work, "Gym", millis(last + 1, 9), millis(last + 1, 10), false);
            // A drag from 80% to 10% of the width, a leftward swipe, which should page forward by
            // exactly the shown range.
            swipe(grid, grid.getWidth() * 4 / 5, grid.getWidth() / 10);
            assertEquals(last + 1, grid.getStartJulianDay());
            // A scrollX of 0 means the page settled with no leftover offset from the swipe
            // animation.
            assertEquals(0, grid.getScrollX());
            assertEquals(last + 1, dayOf(grid, child(grid, "Gym")));
            // The selected day moves by the page length, last - first + 1 days; in the 3-day view
            // that takes tomorrow to today+4.
            assertEquals(today + 1 + last - first + 1, (int) ReflectionHelpers.getField(activity, "selectedDay"));
        }

        // two fingers 100 px apart, then 300: three times the zoom, kept for the next view
        WeekView grid = show(0).weekView;
        grid.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 300));
        // The pointer index sits in the action's upper bits, so this is the second finger (index
        // 1) going down, 100 px from the first.
        grid.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 200));
        // The fingers move to 400 and 100, now 300 px apart, three times the starting distance.
        grid.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 400, 100));
        grid.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 400, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // show() resets zoom_factor to 1 before the view is built, so a stored 3 is the result of
        // this pinch alone.
        assertEquals(3f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("zoom_factor", 0), 0.01f);
    }

    @Test
    public void longPressOnAnEmptySlotOpensTheEditorAtThatTime() {
        AbstractWeekViewFragment fragment = show(1);
        WeekView grid = fragment.weekView;
        // Half a column past the hour area puts x in the middle of the second day column.
        int x = grid.getHourAreaWidth() + grid.dayColumnWidths[0] * 3 / 2;
        // y is the pixel height of 10:05 in the second column.
        grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, grid.minutesToHeight(10 * 60 + 5)));
        // One second of looper time passes the long-press delay, which adds the placeholder event
        // to the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fragment.adapter.events.contains(fragment.adapter.placeholderEvent));

        save();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventEditorActivity.class.getName(), editor.getComponent().getClassName());
        long start = editor.getLongExtra("com.telnetro.ecal.EXTRA_START_TIME", 0);
        int length = editor.getIntExtra("com.telnetro.ecal.EXTRA_DURATION_MINUTES", 0);
        // start + length × 30,000 ms is the start plus half the duration, that is, the slot's
        // midpoint. For example, a 60-minute slot from 09:30 gives 09:30 + 30 min = 10:00 on
        // today+2, the second column's day.
        assertEquals(millis(today + 2, 10), start + length * 30000L);
    }

    @Test
    public void draggingMovesAnEventByTheFingersWayIntoTheNextPageAtTheEdgeOrATaskAndRefusesAReadOnlyOne() {
        WeekView grid = show(1).weekView;
        // Columns are taken to be equal width, so the first column's width serves for the second.
        int column = grid.dayColumnWidths[0];
        int x = grid.getHourAreaWidth() + column * 3 / 2;
        AllDayWeekView strip = activity.findViewById(R.id.allday_view);
        // the trip, grabbed on its third day and moved one column on, is a day later
        drag(strip, child(strip, "Trip"), x, x + column, () -> 1, 0);
        // query() returns -1 when the row is missing, so a lost event fails this check rather than
        // throwing.
        assertEquals(millis(today + 1, 12), query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, tripId),
                CalendarContract.Events.DTSTART));

        View milk = child(strip, "Buy milk");
        // Buy milk is grabbed at its own left edge in tomorrow's column and dropped in the second
        // column, today+2. Its due date should move one day, from tomorrow 00:00 to today+2 00:00.
        drag(strip, milk, milk.getLeft() + 1, x, () -> 1, 0);
        assertEquals(millis(today + 2, 0), query(ContentUris.withAppendedId(TasksContract.uri, taskId), "due_date"));

        // A long press on the read-only holiday shows a toast instead of starting a drag.
        child(strip, "Holiday").performLongClick();
        assertEquals(activity.getString(R.string.event_readonly_toast), ShadowToast.getTextOfLatestToast());

        // held at the right edge, the view pages on by its three days and the event stays under the
        // finger: drawn there, and dropped in their last column after leaving the grid and coming
        // back, or at once
        IntSupplier eleven = () -> grid.minutesToHeight(11 * 60 + 5);
        // eleven is a supplier, so the pixel y of 11:05 is worked out each time it is used,
        // against the layout at that moment.
        View dentist = child(grid, "Dentist");
        // Taken to the grid's last pixel and held for 2000 ms with frames drawn, so the edge
        // paging has time to run.
        Object state = hold(grid, dentist, dentist.getLeft() + 1, grid.getWidth() - 1, eleven, 2000);
        // After one page on, the shown days are today+4 to today+6, and the dragged piece is drawn
        // in the last of them.
        assertEquals(today + 6, dayOf(grid, child(grid, "Dentist")));
        // EXITED followed by ENTERED acts out the finger leaving the grid and coming back before
        // the drop.
        dispatch(grid, state, grid.getWidth() - 1, eleven.getAsInt(), DragEvent.ACTION_DRAG_EXITED,
                DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        save();
        Uri dentistUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, dentistId);
        assertEquals(millis(today + 6, 11), query(dentistUri, CalendarContract.Events.DTSTART));
        // The end moves with the start, so the event keeps its one-hour length.
        assertEquals(millis(today + 6, 12), query(dentistUri, CalendarContract.Events.DTEND));

        // The reload after save replaced the event views, so the view is looked up again.
        dentist = child(grid, "Dentist");
        state = hold(grid, dentist, dentist.getLeft() + 1, grid.getWidth() - 1, eleven, 2000);
        // This time the drop comes straight after the hold, with no exit or re-entry.
        dispatch(grid, state, grid.getWidth() - 1, eleven.getAsInt(), DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        save();
        // The hold paged on once more, to today+7 to today+9, so the drop lands in the last
        // column, today+9.
        assertEquals(millis(today + 9, 11), query(dentistUri, CalendarContract.Events.DTSTART));
    }

    @Test
    public void anEventEndingAtMidnightIsOnePieceEndingAtTheBottomOfItsDay() {
        // two hours, so that the piece is taller than the least height of an event at this zoom
        insertEvent(work, "Late", millis(today + 1, 22), millis(today + 2, 0), false);
        WeekView grid = show(1).weekView;
        List<String> pieces = new ArrayList<>();
        // Collects every piece titled Late, with its day offset from today and its bottom pixel.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View piece = grid.getChildAt(i);
            if ("Late".equals(((EventView) piece).getCalendarEvent().getEventTitle())) {
                pieces.add("day " + (dayOf(grid, piece) - today) + ", bottom " + piece.getBottom());
            }
        }
        // One piece only, in tomorrow's column, with its bottom one pixel above the height of
        // 24:00, so nothing is drawn on the day the event ends.
        assertEquals(List.of("day 1, bottom " + (grid.minutesToHeight(24 * 60) - 1)), pieces);
    }

    /** The main screen with the view that the user picks in its spinner (0 day, 1 3 days, 2 week), on tomorrow. */
    private AbstractWeekViewFragment show(int position) {
        // commit() writes at once, so the activity built next reads these values; the zoom reset
        // gives each view the same pixel scale.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onboarding_shown", true).putFloat("zoom_factor", 1f).commit();
        ActivityController<EcalActivity> controller = Robolectric.buildActivity(EcalActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        // The day is selected before the spinner changes, so the chosen view opens on tomorrow.
        activity.selectJulianDay(today + 1);
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        AbstractWeekViewFragment fragment = fragment();
        ViewGroup strip = activity.findViewById(R.id.allday_view);
        // Events and tasks show up only after loading, so this waits until both Dentist and Buy
        // milk have views.
        StandIns.waitFor(() -> child(fragment.weekView, "Dentist") != null && child(strip, "Buy milk") != null);
        return fragment;
    }

    private AbstractWeekViewFragment fragment() {
        // Looked up each time, because show() and paging can replace the fragment.
        return (AbstractWeekViewFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Swipes in the window shown as on a device (Robolectric leaves it hidden, which stops layout
     * animations), with frames drawn only as the clock moves; hides it again, as the next screen
     * does.
     */
    private void swipe(View view, int fromX, int toX) {
        ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ShadowChoreographer.setPaused(true);
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, y));
        // Four moves in equal quarter steps from fromX to toX.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, y));
        // A second of frames on the paused choreographer lets the settle animation finish before
        // visibility is switched off again.
        frames(1000);
        ShadowChoreographer.setPaused(false);
        ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, false));
    }

    /**
     * Long-presses the item at grabX, drags it through the view's drag listener to (x, y) (y in
     * the view as laid out with the action mode shown), moves on the spot, drops it and saves the
     * move in the action mode.
     */
    private void drag(ViewGroup view, View item, int grabX, int x, IntSupplier y, int holdMillis) {
        Object state = hold(view, item, grabX, x, y, holdMillis);
        dispatch(view, state, x, y.getAsInt(), DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED);
        save();
    }

    /**
     * Long-presses the item at grabX and drags it to (x, y), holding it there for holdMillis while
     * the window is drawn, as on a device; gives the drag's local state.
     */
    private Object hold(ViewGroup view, View item, int grabX, int x, IntSupplier y, int holdMillis) {
        // One pixel below the item's top, converted to view coordinates by subtracting the scroll.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grabX, item.getTop() + 1 - view.getScrollY()));
        // A second of frames passes the long-press delay, which starts the drag and sets the
        // fragment's dragState.
        frames(1000);
        // The cancel ends the touch sequence, since the drag events take over from here.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0));
        // Every later drag event carries this local state, as a real drag does.
        Object state = fragment().dragState;
        dispatch(view, state, x, y.getAsInt(), DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION);
        frames(holdMillis);
        return state;
    }

    private void frames(int millis) {
        // The canvas matches the 360x640 screen of the configured qualifiers.
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        // One idle step and one draw per 20 ms; 1000 gives 50 frames, and a count that is not a
        // multiple of 20 rounds up (30 gives two steps).
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void dispatch(ViewGroup view, Object state, int x, int y, int... actions) {
        for (int action : actions) {
            DragEvent event = DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(state).build();
            if (action == DragEvent.ACTION_DRAG_ENTERED || action == DragEvent.ACTION_DRAG_EXITED) {
                // the window hands these to the view itself as the drag's focus changes
                ReflectionHelpers.callInstanceMethod(view, "callDragEventHandler", ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
            } else {
                // All other actions go through the normal dispatch, which reaches the view's drag
                // listener.
                view.dispatchDragEvent(event);
            }
        }
    }

    /** Saves in the action mode, and waits for a move to be written and the view to be reloaded and laid out. */
    private void save() {
        // actionMode is read from the activity's private field, and its save item is run as a tap
        // would run it.
        ReflectionHelpers.<ActionMode>getField(activity, "actionMode").getMenu().performIdentifierAction(R.id.save, 0);
        AbstractWeekViewFragment fragment = fragment();
        // Done once the drag has ended and the reloaded event list no longer contains the dragged
        // event.
        StandIns.waitFor(() -> !fragment.dragInProgress && !fragment.adapter.events.contains(fragment.dragState.event));
        // A few more frames so that the reloaded views are laid out before positions are read.
        frames(100);
    }

    private static MotionEvent touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A touch of as many fingers as y values, at x 200. */
    private static MotionEvent fingers(int action, float... ys) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = 200;
            places[i].y = ys[i];
        }
        long now = SystemClock.uptimeMillis();
        // All fingers share one down time; x and y precision of 1 leave the coordinates as given,
        // and the other fields are 0.
        return MotionEvent.obtain(now, now, action, ys.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Every child is cast to EventView. The first child with the title is returned, or null when
     * there is none.
     */
    private static View child(ViewGroup view, String title) {
        for (int i = 0; i < view.getChildCount(); i++) {
            EventInfo event = ((EventView) view.getChildAt(i)).getCalendarEvent();
            if (title.equals(event.getEventTitle())) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    /** The Julian day of the grid column that a piece of an event stands in. */
    private static int dayOf(WeekView grid, View piece) {
        // y is 0 because only the day matters. For example, a left edge inside the third column
        // gives minutes from 2880 up, so the result is the start day + 2.
        return grid.getStartJulianDay() + grid.minutesAt(piece.getLeft() + 1, 0) / 1440;
    }

    private static void assertSpan(AllDayWeekView strip, int first, String title, int firstDay, int lastDay) {
        View item = child(strip, title);
        // The insets of 1 px keep both sample points inside the item's edges, and the title is the
        // message if the check fails.
        assertEquals(title, List.of(firstDay, lastDay), List.of(first + strip.pixelToDay(item.getLeft() + 1),
                first + strip.pixelToDay(item.getRight() - 1)));
    }

    private long query(Uri uri, String column) {
        try (Cursor cursor = resolver.query(uri, new String[] { column }, null, null, null)) {
            // -1 when the URI matches no row.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private long insertCalendar(String name, int accessLevel) {
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3366CC);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        // The calendar provider creates calendars only for a sync-adapter caller that names the
        // account in the URI's query.
        Uri calendars = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        return ContentUris.parseId(resolver.insert(calendars, calendar));
    }
}
