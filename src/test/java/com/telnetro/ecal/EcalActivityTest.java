/*
 * Drives EcalActivity under Robolectric on the fixture's data, acting as a user would and checking
 * what results. Each test opens the screen through launch(), which first calls
 * OnboardingChecker.needsOnboarding and then idles the main looper so that posted work runs. The
 * tests then pick spinner positions, drawer items, menu items or popup buttons, send touches and
 * view intents, and check the shown fragment, the next started activity, stored preferences or
 * provider rows. Several tests store preferences before launching, because the screen reads them
 * on start. The one test that swaps the shared time provider puts the system provider back in a
 * finally block.
 */
package com.telnetro.ecal;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.Layout;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.telnetro.ecal.account.AccountActivity;
import com.telnetro.ecal.agendaview.AgendaDayView;
import com.telnetro.ecal.agendaview.AgendaFragmentFactory;
import com.telnetro.ecal.agendaview.AgendaListFactory;
import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.eventeditor.EventEditorActivity;
import com.telnetro.ecal.monthview.MonthViewFragment;
import com.telnetro.ecal.preferences.ChooseCalendarsActivity;
import com.telnetro.ecal.preferences.EcalSettingsActivity;
import com.telnetro.ecal.splash.SplashActivity;
import com.telnetro.ecal.store.CalendarStoreActivity;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.task.ui.TaskActivity;
import com.telnetro.ecal.util.OnboardingChecker;
import com.telnetro.ecal.util.SystemTimeProvider;
import com.telnetro.ecal.util.TestClock;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weekview.AbstractWeekViewFragment;
import com.telnetro.ecal.weekview.EventView;
import com.telnetro.ecal.weekview.WeekFragment;
import com.telnetro.ecal.weekview.WeekPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: onboarding, spinner, drawer, popup, add button, refresh, go to date, intents, modes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EcalActivityTest extends CalendarFixture {

    /**
     * Runs every main-looper task due within two seconds of the paused clock, including posted
     * query callbacks and short animations; a test that needs more simulated time has to idle
     * again.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The main screen after onboarding has been shown. */
    private static EcalActivity launch(Intent intent) {
        // Without this call the screen does not stay open: the first test builds an activity
        // without it and sees onCreate finish and start SplashActivity.
        OnboardingChecker.needsOnboarding(RuntimeEnvironment.getApplication());
        // as on a device, the window shown has the focus
        EcalActivity activity = Robolectric.buildActivity(EcalActivity.class, intent).setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    /** Lets the drawer slide: it moves a step each time the window is drawn. */
    private static void frames(EcalActivity activity) {
        // 720 by 1280 pixels is the 360 by 640 dp of the @Config qualifier at the xhdpi factor of
        // two.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms give one simulated second; each draw comes after an idle so the
        // drawer can schedule its next step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Has the same effect as the user opening the drawer once, as the first test does through
     * onDrawerOpened. commit() writes at once, so the next launch reads the flag.
     */
    private static void drawerLearned() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
    }

    private static Fragment shown(EcalActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Picks the item of the toolbar's menu, as the user does. */
    private static void menu(EcalActivity activity, int id) {
        // performIdentifierAction returns false when no item has the id or nothing handles it, so
        // the assert also shows that the item exists.
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(id, 0));
    }

    private static String startedClass(EcalActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next start and returns null when nothing was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** A text view, or a cell of the agenda grid, that shows the text. */
    private static boolean shows(View view, String text) {
        // contentEquals compares the text itself, so styled text matches too; isShown also needs
        // every ancestor to be visible and attached.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        // The agenda cell draws its events from Layouts rather than child views, so the private
        // eventLayouts list is read by reflection; a row matches when its text ends with the
        // wanted text.
        if (view instanceof AgendaDayView) {
            for (Layout row : ReflectionHelpers.<List<Layout>>getField(view, "eventLayouts")) {
                if (row.getText().toString().endsWith(text)) {
                    return view.isShown();
                }
            }
        }
        // Depth-first search; for a view that is not a group the loop condition is false at once,
        // so the method returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static int count(View view, Class<?> type) {
        // Counts the view itself and every descendant of the given type; a week grid showing the
        // two fixture events gives 2 for EventView.
        int n = type.isInstance(view) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), type);
        }
        return n;
    }

    private EventInfo dentist() {
        List<EventInfo> events = new ArrayList<>();
        // Loads only day 2. The weekly event starts on day 1 and next recurs on day 8, so the
        // one-off is the only event there and index 0 holds it.
        EventLoaderHelper.loadEvents(RuntimeEnvironment.getApplication(), events, firstDay + 2, firstDay + 2, false, false, false, false, null);
        return events.get(0);
    }

    @Test
    public void onboardingOnceThenTheLastViewTypeWithTheDrawerUntilLearned() {
        // Built without launch(), so needsOnboarding is never called and the activity must finish
        // and send the user to the splash screen.
        ActivityController<EcalActivity> first = Robolectric.buildActivity(EcalActivity.class).create();
        assertTrue(first.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), startedClass(first.get()));

        EcalActivity activity = launch(null);
        // With no view type stored, the month view comes up and the drawer opens by itself.
        assertTrue(shown(activity) instanceof MonthViewFragment);
        assertTrue(activity.navigationDrawer.isDrawerOpen());
        // the user opens the drawer once: it no longer opens by itself; the last view type is kept
        activity.navigationDrawer.drawerToggle.onDrawerOpened(activity.navigationDrawer.drawerView);
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(6);
        // Position 6 is the event list in the order the next test checks; the idle lets the
        // selection take effect before the relaunch reads it back.
        idle();
        EcalActivity next = launch(null);
        assertFalse(next.navigationDrawer.isDrawerOpen());
        assertTrue(shown(next) instanceof EventListFragment);
    }

    @Test
    public void theSpinnerShowsEachViewWithTheEventsAndItsLabelFollowsTheDay() {
        EcalActivity activity = launch(null);
        activity.selectJulianDay(firstDay + 1);
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        // Spinner positions in order; 1 and 2 both show WeekFragment, and the next test tells them
        // apart by their date ranges.
        Class<?>[] views = {WeekPresenter.class, WeekFragment.class, WeekFragment.class, AgendaFragmentFactory.class,
                MonthViewFragment.class, AgendaListFactory.class, EventListFragment.class};
        for (int position = 0; position < views.length; position++) {
            spinner.setSelection(position);
            idle();
            Fragment fragment = shown(activity);
            assertEquals(views[position], fragment.getClass());
            // the events come from loaders that run on other threads
            if (fragment instanceof AbstractWeekViewFragment) {
                // Week views show each event as an EventView child, so counting them is enough;
                // the other views are searched for the one-off's title.
                StandIns.waitFor(() -> count(fragment.getView(), EventView.class) > 0);
            } else {
                StandIns.waitFor(() -> shows(fragment.getView(), "Dentist"));
            }
        }
        spinner.setSelection(4);
        idle();
        // Noon of the target day, used only to format the expected label; at position 4, the month
        // view, the label shows the month without the day.
        long day = millis(firstDay + 60, 12);
        EcalActivity.sendJumpToDay(activity, firstDay + 60);
        idle();
        // getView builds a fresh item view for position 4, so the label comes from the adapter's
        // current state and not from an old view.
        TextView label = spinner.getAdapter().getView(4, null, spinner).findViewById(R.id.button_view);
        assertEquals(DateUtils.formatDateTime(activity, day, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE), label.getText().toString());
    }

    @Test
    public void theSpinnersWeekAndThreeDayRowsShowSevenAndThreeDaysAtAnyHour() {
        TestClock clock = new TestClock();
        int day = Time.getJulianDay(1797465600000L, 0); // Thursday 17 December 2026
        // The clock reads 10:00 rather than midnight, so the ranges checked below must not depend
        // on the hour.
        clock.now = millis(day, 10);
        // TimeProviderHolder.provider is a shared static field, so the finally block puts the
        // system provider back for later tests.
        TimeProviderHolder.provider = clock;
        try {
            // the week view, last shown, is launched at 10:00; then its day is picked: midnight
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("last_selected_viewtype", 2).commit();
            EcalActivity activity = launch(null);
            Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
            // Two passes, first with the day as launched at 10:00, then after selectJulianDay has
            // set the same day at midnight; both must give the same rows.
            for (int pass = 0; pass < 2; pass++) {
                // Position 1 covers the day and the next two (17 to 19), and position 2 covers
                // seven days ending on the same day (13 to 19); the dash has thin spaces around
                // it.
                assertEquals("December 17\u2009–\u200919", ((TextView) spinner.getAdapter().getDropDownView(1, null, spinner).findViewById(R.id.button_date)).getText().toString());
                assertEquals("December 13\u2009–\u200919", ((TextView) spinner.getAdapter().getDropDownView(2, null, spinner).findViewById(R.id.button_date)).getText().toString());
                activity.selectJulianDay(day);
            }
        } finally {
            TimeProviderHolder.provider = new SystemTimeProvider();
        }
    }

    @Test
    public void theDrawerItemsOpenTheirScreens() {
        EcalActivity activity = launch(null);
        ListView items = activity.findViewById(R.id.navigation_drawer);
        // One entry per drawer item, in list order; the null item starts no activity, so
        // startedClass must return null for it.
        String[] screens = {AccountActivity.class.getName(), null, TaskActivity.class.getName(),
                ChooseCalendarsActivity.class.getName(), CalendarStoreActivity.class.getName(),
                EcalSettingsActivity.class.getName()};
        assertEquals(screens.length, items.getCount());
        for (int i = 0; i < screens.length; i++) {
            // The drawer is opened again each round, because every click closes it.
            activity.navigationDrawer.drawerLayout.openDrawer(activity.navigationDrawer.drawerView);
            idle();
            // The frames before the click let the drawer finish opening, and the frames after let
            // it finish closing, so isDrawerOpen reads the settled state.
            frames(activity);
            // The clicked view comes from the adapter rather than the list's children, so the
            // click works whether or not that row has been laid out.
            items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
            frames(activity);
            assertFalse(activity.navigationDrawer.isDrawerOpen());
            assertEquals(screens[i], startedClass(activity));
        }
    }

    @Test
    public void thePopupShowsAnEventAndItsButtonsDeleteEditAndOpenIt() {
        drawerLearned();
        EcalActivity activity = launch(null);
        View popup = activity.findViewById(R.id.popup);
        EventInfo dentist = dentist();
        // with the popup off, a tapped event opens its details
        activity.showEventDetails(dentist, null);
        assertEquals(EventDetailActivity.class.getName(), startedClass(activity));

        // With the preference on, the same call shows the popup and starts nothing, so the next
        // startedClass sees only the details button's start.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_show_event_popup", true).commit();
        activity.showEventDetails(dentist, null);
        idle();
        assertTrue(shows(popup, "Dentist"));
        popup.findViewById(R.id.action_details).performClick();
        assertEquals(EventDetailActivity.class.getName(), startedClass(activity));
        idle();
        assertFalse(popup.isShown());

        activity.showEventDetails(dentist, null);
        idle();
        popup.findViewById(R.id.action_edit).performClick();
        idle();
        assertEquals(EventEditorActivity.class.getName(), startedClass(activity));

        // an upward swipe hides it, back too
        activity.showEventDetails(dentist, null);
        idle();
        // Down at y 200 and then a move to y 20, in the popup's own coordinates, is an upward drag
        // of 180 px within one gesture.
        long now = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 20, 0));
        idle();
        assertFalse(popup.isShown());
        activity.showEventDetails(dentist, null);
        idle();
        activity.onBackPressed();
        idle();
        assertFalse(popup.isShown());
        // Back with the popup open closes only the popup; the activity keeps running.
        assertFalse(activity.isFinishing());

        activity.showEventDetails(dentist, null);
        idle();
        // The discard button asks for confirmation first, and the positive button of that latest
        // dialog confirms it.
        popup.findViewById(R.id.action_discard).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Querying by the one-off's id and getting no rows shows the delete reached the provider,
        // not just the view.
        try (Cursor events = resolver.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, oneOffId), null, null, null, null)) {
            assertEquals(0, events.getCount());
        }
    }

    @Test
    public void theAddButtonAddsAnEventATaskOrACopyOfTheLastEventElseTheMenuAddsAnEvent() {
        // AsyncTasks now run on the calling thread, so any task the screen starts finishes inside
        // the click that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ContentValues haircut = new ContentValues();
        // A past event three days before today; all the fixture's events lie ahead, so the copy
        // offer should name this one.
        haircut.put(CalendarContract.Events.CALENDAR_ID, 1);
        haircut.put(CalendarContract.Events.TITLE, "Haircut");
        haircut.put(CalendarContract.Events.DTSTART, millis(firstDay - 3, 10));
        haircut.put(CalendarContract.Events.DTEND, millis(firstDay - 3, 11));
        haircut.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        long haircutId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, haircut));
        drawerLearned();
        EcalActivity activity = launch(null);
        View add = activity.findViewById(R.id.add_event_button);
        add.performClick();
        idle();
        TextView duplicate = activity.findViewById(R.id.duplicate_last_title);
        assertTrue(duplicate.getText().toString().contains("Haircut"));
        // The copy intent must carry the haircut's own row id in the event-id extra.
        activity.findViewById(R.id.copy_button).performClick();
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals(haircutId, copy.getLongExtra("com.telnetro.ecal.EXTRA_EVENT_ID", -1));

        add.performClick();
        activity.findViewById(R.id.add_task_button).performClick();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("add_task_fragment"));

        // The first click opens the choices and the second click starts the editor for a new
        // event, with the selected day as the start-day extra.
        add.performClick();
        add.performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventEditorActivity.class.getName(), insert.getComponent().getClassName());
        assertEquals(activity.selectedDay, insert.getIntExtra("com.telnetro.ecal.EXTRA_START_DAY", -1));

        // without the button, the menu has the add item
        assertNull(activity.toolbar.getMenu().findItem(R.id.action_add));
        // The running screen picks up the change after idle: the button hides and the menu gains
        // the add item.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_enable_floating_add_button", false).commit();
        idle();
        assertFalse(add.isShown());
        MenuItem item = activity.toolbar.getMenu().findItem(R.id.action_add);
        // Called directly with the item, unlike menu(), which goes through
        // performIdentifierAction.
        activity.onOptionsItemSelected(item);
        assertEquals(EventEditorActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void theSyncSpinnerTurnsWhileASyncRuns() {
        drawerLearned();
        EcalActivity activity = launch(null);
        menu(activity, R.id.action_refresh);
        // Gives the refresh view simulated time to show and turn before its state is checked.
        frames(activity);
        assertTrue(activity.refreshView.refreshing);
        assertTrue(activity.refreshView.isShown());
        // Reports a change of the active sync status; once it has run, the refresh view must stop
        // and hide.
        SyncStatusShadow.notifyStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        idle();
        frames(activity);
        assertFalse(activity.refreshView.refreshing);
        assertFalse(activity.refreshView.isShown());
    }

    @Test
    public void goToDateAndGoToTodayJumpTheViewToThatDay() {
        drawerLearned();
        EcalActivity activity = launch(null);
        menu(activity, R.id.action_gotodate);
        idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("date_picker");
        // The library fragment wraps a platform DatePickerDialog, reached through getDialog and a
        // cast.
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) picker.getDialog();
        android.text.format.Time day = new android.text.format.Time();
        // setJulianDay fills in year, the 0-based month and monthDay, and updateDate takes the
        // month in the same 0-based form, so no adjustment is needed.
        day.setJulianDay(firstDay + 45);
        dialog.updateDate(day.year, day.month, day.monthDay);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(firstDay + 45, activity.selectedDay);
        menu(activity, R.id.action_gototoday);
        idle();
        assertEquals(firstDay, activity.selectedDay);
    }

    @Test
    public void viewIntentsJumpToTheEventsDayOrTheDayOrOpenTheTask() {
        drawerLearned();
        // The begin-time extra gives the instance's start, 15:00 on day 2, so day 2 must be
        // selected.
        Intent event = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, oneOffId))
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millis(firstDay + 2, 15));
        assertEquals(firstDay + 2, launch(event).selectedDay);

        // A calendar time Uri with noon of day 9 appended as its id must select day 9.
        Intent day = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/time"), millis(firstDay + 9, 12)));
        // The type comes from the resolver, so resolveActivity checks that the package's intent
        // filters route that type to EcalActivity.
        day.setDataAndType(day.getData(), resolver.getType(day.getData()));
        assertEquals(EcalActivity.class.getName(), day.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        EcalActivity activity = launch(day);
        assertEquals(firstDay + 9, activity.selectedDay);
        // a later intent to the running screen jumps too
        activity.onNewIntent(event);
        idle();
        assertEquals(firstDay + 2, activity.selectedDay);

        // A task's view intent keeps the main screen and opens the task over it as a fragment
        // tagged task_details.
        Intent task = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(TasksContract.uri, 1));
        task.setDataAndType(task.getData(), resolver.getType(task.getData()));
        assertEquals(EcalActivity.class.getName(), task.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        assertNotNull(launch(task).getFragmentManager().findFragmentByTag("task_details"));
    }

    @Test
    public void theRateDialogShowsAtTheTenthLaunchUntilDismissed() {
        drawerLearned();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Stored counts of 9 and 10 bracket the threshold: the first launch must not show the
        // dialog and the second must.
        prefs.edit().putInt("appLaunchCount", 9).commit();
        assertNull(launch(null).getFragmentManager().findFragmentByTag("rate"));
        prefs.edit().putInt("appLaunchCount", 10).commit();
        EcalActivity activity = launch(null);
        DialogFragment rate = (DialogFragment) activity.getFragmentManager().findFragmentByTag("rate");
        // Cancelling the dialog stores dontShowRatePopup; the count stays at 10 or more, so only
        // that flag keeps the next launch from showing the dialog.
        rate.getDialog().findViewById(R.id.ecal_alert_cancel_button).performClick();
        assertTrue(prefs.getBoolean("dontShowRatePopup", false));
        assertNull(launch(null).getFragmentManager().findFragmentByTag("rate"));
    }

    @Test
    public void theWeekViewsAddAndMoveModesHideTheToolbarAndClosedDiscardWhatTheyStarted() {
        drawerLearned();
        EcalActivity activity = launch(null);
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(1);
        idle();
        AdapterView<?> grid = shown(activity).getView().findViewById(R.id.weekview);
        // Position 1 covers today and the next two days, so the grid holds exactly two events: the
        // weekly one on day 1 and the one-off on day 2.
        StandIns.waitFor(() -> count(grid, EventView.class) == 2);
        // a long press on an empty hour of today adds an event there in the add mode
        int events = grid.getAdapter().getCount();
        long now = SystemClock.uptimeMillis();
        // A down with no up, held for idle's two seconds, goes past the long-press timeout; the
        // point is a third of the way across and halfway down the grid.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, grid.getWidth() / 3f, grid.getHeight() / 2f, 0));
        idle();
        assertEquals(events + 1, grid.getAdapter().getCount());
        assertFalse(activity.toolbar.isShown());
        activity.findViewById(R.id.action_mode_close_button).performClick();
        idle();
        assertEquals(events, grid.getAdapter().getCount());
        assertTrue(activity.toolbar.isShown());

        // a long press on an event starts the move mode; closed, it leaves the event in its place
        View dentist = grid.getChildAt(((EventView) grid.getChildAt(0)).getCalendarEvent().getEventTitle().equals("Dentist") ? 0 : 1);
        // Subtracting getScrollY turns the child's position in the scrolled content into the
        // coordinate the grid receives.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dentist.getLeft() + 1, dentist.getTop() + 1 - grid.getScrollY(), 0));
        dentist.performLongClick();
        // CANCEL ends the gesture without a drop, so no move should be written.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertFalse(activity.toolbar.isShown());
        activity.findViewById(R.id.action_mode_close_button).performClick();
        idle();
        assertTrue(activity.toolbar.isShown());
        // The row's DTSTART, still 15:00 on day 2, shows that closing the move mode left the event
        // in place.
        try (Cursor row = resolver.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, oneOffId), null, null, null, null)) {
            row.moveToFirst();
            assertEquals(millis(firstDay + 2, 15), row.getLong(row.getColumnIndex(CalendarContract.Events.DTSTART)));
        }
    }
}
