/*
 * Drives EventEditorActivity through its form and checks what it writes to the CalendarContract
 * provider set up by StandIns.register. The start helper builds the activity and calls waitFor,
 * which polls the main looper until the form exists. click, choose and save each perform one UI
 * action and then idle the main looper so dialogs open and writes land. insertCalendar and
 * insertWeeklyEvent seed rows through the resolver, and launch opens the editor through
 * EventEditLauncher. Tests then read columns back with rows or cursors, or inspect the StandIns
 * attachment store, covering new events, all-day defaults, kept times, edits, copies and splits of
 * a weekly series, and uploads after login.
 */
package com.telnetro.ecal.eventeditor;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.view.View;
import android.app.Activity;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.EventLoaderHelper;
import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.UserPreferences;
import com.telnetro.ecal.UserPreferencesProvider;
import com.telnetro.ecal.account.AccountActivity;
import com.telnetro.ecal.util.EditCallback;
import com.telnetro.ecal.util.EventEditLauncher;
import com.telnetro.ecal.util.EventUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventEditorTest {

    /**
     * Both are set in setUp and shared by the helpers and tests of one run.
     */
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        StandIns.register();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * Runs only what is already queued on the main looper, with no waiting for background threads;
     * waitFor adds that.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition first, then sleeps 20 ms and idles the main looper on each round, and
     * fails once more than 10,000 ms have passed; a condition already true returns at once.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    static EventEditorActivity start(Intent intent) throws InterruptedException {
        EventEditorActivity activity = Robolectric.buildActivity(EventEditorActivity.class, intent).setup().get();
        // The form is built after setup returns, so the helper waits until the fragment tagged
        // "main" is attached and the title field exists.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("main") != null && activity.findViewById(R.id.eventTitle) != null);
        return activity;
    }

    static void click(EventEditorActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks a row of the last list dialog shown. */
    static void choose(int row) {
        // The row index is the position in the latest AlertDialog's item list, so callers depend
        // on the order of that list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
    }

    static void save(EventEditorActivity activity) {
        // The same menu item confirms an open sub-form (invitees, colour, attachments) and saves
        // the event, so tests call it once per step and again to write the event.
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
    }

    static String text(EventEditorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    long insertCalendar(String owner) {
        // A calendar can only be created through a sync-adapter URI that names the account, so the
        // query parameters repeat the account name and type given in the values.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, owner)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, owner);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, owner);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF008080);
        // Owner access makes the calendar writable, and ALLOWED_AVAILABILITY lists busy, free and
        // tentative, which lets the editor enable its availability choice.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, "0,1,2");
        // The new id is the last path segment of the returned URI.
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    /**
     * Reads one column of every matching row into strings, in the order the provider returns them;
     * SQL NULL becomes the string "null" when the list is printed.
     */
    List<String> rows(Uri uri, String column, String selection) {
        List<String> out = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[] {column}, selection, null, null)) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(0));
            }
        }
        return out;
    }

    @Test
    public void newEventIsWrittenWithItsFormValues() throws Exception {
        // no calendar yet: the editor makes a local one and closes
        EventEditorActivity first = Robolectric.buildActivity(EventEditorActivity.class, EventEditorActivity.createInsertIntent(context)).setup().get();
        // With no calendar yet, the first editor creates the local "e-cal" calendar and finishes
        // instead of showing a form.
        assertTrue(first.isFinishing());
        assertEquals("[e-cal]", rows(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars.NAME, null).toString());

        long calendarId = insertCalendar("me@example.org");
        List<Intent> focus = new ArrayList<>();
        // Collects the focus broadcast so the saved event's id can be compared at the end.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                focus.add(intent);
            }
        }, new IntentFilter("com.telnetro.ecal.ACTION_FOCUS_EVENT"));

        EventEditorActivity activity = start(EventEditorActivity.createInsertIntent(context));
        ((EditText) activity.findViewById(R.id.eventTitle)).setText("Lunch"); // tagged from the title
        ((EditText) activity.findViewById(R.id.eventTitle)).setText("Project review"); // and untagged again
        // The field gets focus before typing, and the suggestions checked below come from the
        // typed text.
        AutoCompleteTextView location = (AutoCompleteTextView) activity.findViewById(R.id.eventLocation);
        location.requestFocus();
        location.setText("Alexanderplatz");
        // Advances the main looper clock by 500 ms so that any task posted with a delay while
        // typing runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The suggestion adapter fills asynchronously, so the test polls until it has an entry.
        waitFor(() -> location.getAdapter().getCount() > 0); // the geocoder's suggestions
        assertEquals("Alexanderplatz 1, 10178 Berlin, Germany", location.getAdapter().getItem(0).toString());
        // The stored location is the final typed text, not the suggestion.
        location.setText("Room 4");
        click(activity, R.id.eventTimeFrom);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(14, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The picked 14:30 is shown in 12-hour form, hence the "2:30" prefix.
        assertTrue(text(activity, R.id.eventTimeFrom).startsWith("2:30"));

        click(activity, R.id.eventInput_reminder1);
        choose(4); // 30 minutes before
        assertEquals("30 minutes before", text(activity, R.id.eventInput_reminder1));
        click(activity, R.id.reminder_type1);
        choose(2); // email
        assertEquals("Email", text(activity, R.id.reminder_type1));

        click(activity, R.id.eventInput_invitees);
        ((EditText) activity.findViewById(R.id.invitee_email)).setText("ann@example.org");
        // Adds the typed address to the invitee list; save then closes the sub-form and the main
        // form shows the count.
        click(activity, R.id.invitee_add);
        save(activity);
        assertEquals("1", text(activity, R.id.eventInput_invitees));

        // Enabled because the calendar lists allowed availabilities.
        assertTrue(activity.findViewById(R.id.eventInput_availabilityValue).isEnabled());
        click(activity, R.id.eventInput_availabilityValue);
        AlertDialog availability = ShadowAlertDialog.getLatestAlertDialog();
        // The availability list only selects an item; the choice is kept once the positive button
        // is pressed.
        shadowOf(availability).clickOnItem(1); // free
        availability.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        click(activity, R.id.eventInput_recurrence);
        choose(2); // weekly
        assertEquals("Weekly", text(activity, R.id.eventInput_recurrence));

        save(activity);
        // A successful save closes the editor.
        assertTrue(activity.isFinishing());
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, null, "title='Project review'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(calendarId, c.getLong(c.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID)));
            assertEquals("Room 4", c.getString(c.getColumnIndexOrThrow(CalendarContract.Events.EVENT_LOCATION)));
            // A weekly rule gets a BYDAY part derived from the start day.
            assertTrue(c.getString(c.getColumnIndexOrThrow(CalendarContract.Events.RRULE)).startsWith("FREQ=WEEKLY;BYDAY="));
            // A repeating event is stored with a DURATION, here one hour as "P3600S", in place of
            // an end time.
            assertEquals("P3600S", c.getString(c.getColumnIndexOrThrow(CalendarContract.Events.DURATION)));
            assertEquals(CalendarContract.Events.AVAILABILITY_FREE, c.getInt(c.getColumnIndexOrThrow(CalendarContract.Events.AVAILABILITY)));
            // Tag 0: the title went from "Lunch", which set a tag, to "Project review", which
            // cleared it.
            assertEquals(0, EventUtils.parseEventTag(c.getString(c.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION))));
            long eventId = c.getLong(c.getColumnIndexOrThrow(CalendarContract.Events._ID));
            // Time defaults to the local zone, so the stored start is checked against the 14:30
            // picked on the local clock.
            android.text.format.Time start = new android.text.format.Time();
            start.set(c.getLong(c.getColumnIndexOrThrow(CalendarContract.Events.DTSTART)));
            assertEquals(14, start.hour);
            assertEquals(30, start.minute);
            assertEquals("[30]", rows(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES, "event_id=" + eventId).toString());
            // Method 2 is CalendarContract.Reminders.METHOD_EMAIL, the choice made in the
            // reminder-type list.
            assertEquals("[2]", rows(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.METHOD, "event_id=" + eventId).toString());
            assertEquals("[ann@example.org]", rows(CalendarContract.Attendees.CONTENT_URI, CalendarContract.Attendees.ATTENDEE_EMAIL, "event_id=" + eventId).toString());
            // The focus broadcast carries the id of the event just written.
            assertEquals(eventId, focus.get(0).getLongExtra("com.telnetro.ecal.EXTRA_EVENT_ID", 0));
        }
    }

    @Test
    public void theAllDayDefaultMakesANewEventAllDayUnlessItsIntentNamesATime() throws Exception {
        // The saved default calendar points at calendarId + 1, which does not exist, so the editor
        // has to fall back to another calendar.
        long calendarId = insertCalendar("me@example.org");
        // the default calendar that was chosen is gone: the new event goes to the writable one
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("settings:newevents:newevent:defaultduration:isAllDay", true)
                .putString("settings:newevents:newevent:defaultcalendar", String.valueOf(calendarId + 1)).commit();
        long day = 1797465600000L; // 2026-12-17 00:00 UTC
        // the add button's intent: the day, all day
        EventEditorActivity added = start(EventEditorActivity.createInsertOnDayIntent(context, Time.getJulianDay(day, 0)));
        assertTrue(((Switch) added.findViewById(R.id.alldaySwitched)).isChecked());
        assertEquals("December 17, 2026", text(added, R.id.eventDateFrom));
        assertEquals("December 17, 2026", text(added, R.id.eventDateTo));
        ((EditText) added.findViewById(R.id.eventTitle)).setText("Pottery fair");
        save(added);
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.CALENDAR_ID}, "title='Pottery fair'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(day, c.getLong(1));
            // All-day events run from midnight to midnight: DTEND is DTSTART plus 86,400,000 ms.
            assertEquals(day + 86400000L, c.getLong(2));
            // The fallback is the writable calendar inserted above.
            assertEquals(calendarId, c.getLong(3));
        }

        // the week view's intent names its start time: a timed event
        EventEditorActivity atTime = start(EventEditorActivity.createInsertAtTimeIntent(context, day + 14 * 3600000L, 60));
        assertFalse(((Switch) atTime.findViewById(R.id.alldaySwitched)).isChecked());
        assertEquals(View.VISIBLE, atTime.findViewById(R.id.eventTimeFrom).getVisibility());
    }

    @Test
    public void aNewEventKeepsItsTimesThroughTheAllDaySwitchAndAPause() throws Exception {
        insertCalendar("me@example.org");
        long day = 1797465600000L; // 2026-12-17 00:00 UTC
        // all day and back: the event is timed again, one hour from its start
        EventEditorActivity toggled = start(EventEditorActivity.createInsertAtTimeIntent(context, day + 14 * 3600000L, 60));
        Switch allDay = (Switch) toggled.findViewById(R.id.alldaySwitched);
        // Switching all-day on and back off must restore a timed event with its original length.
        allDay.setChecked(true);
        allDay.setChecked(false);
        idle();
        ((EditText) toggled.findViewById(R.id.eventTitle)).setText("Pottery class");
        save(toggled);
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND}, "title='Pottery class'", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
            // The round trip keeps the one-hour length: DTEND is DTSTART plus 3,600,000 ms.
            assertEquals(c.getLong(1) + 3600000L, c.getLong(2));
        }

        // a tagged title sets 12:00; the time the user picks after it stays through a pause
        ActivityController<EventEditorActivity> controller =
                Robolectric.buildActivity(EventEditorActivity.class, EventEditorActivity.createInsertIntent(context)).setup();
        // This editor is built without start, so the test keeps the controller to pause and resume
        // it later.
        EventEditorActivity lunch = controller.get();
        waitFor(() -> lunch.findViewById(R.id.eventTitle) != null);
        ((EditText) lunch.findViewById(R.id.eventTitle)).setText("Lunch with Ann");
        // A title the editor recognises as tagged moves the start to 12:00.
        assertTrue(text(lunch, R.id.eventTimeFrom).startsWith("12:00"));
        click(lunch, R.id.eventTimeFrom);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(12, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Pausing and resuming must not reapply the tag's 12:00 over the user's later choice; the
        // assertion message shows the actual text.
        controller.pause().resume();
        idle();
        assertTrue(text(lunch, R.id.eventTimeFrom), text(lunch, R.id.eventTimeFrom).startsWith("12:30"));
    }

    /**
     * Seeds a one-hour weekly series in UTC directly through the resolver; it sets DTSTART,
     * DURATION and RRULE and leaves DTEND empty, which is the form repeating events use.
     */
    long insertWeeklyEvent(long calendarId, String title, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DURATION, "P3600S");
        values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        return Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, values).getLastPathSegment());
    }

    /** Starts the editor the way the views do: through EventEditLauncher and its "all" / "only this one" dialog. */
    EventEditorActivity launch(EditableCalendarEvent event, int button) throws InterruptedException {
        // A plain Activity hosts the launcher and records the intent it starts, which is then
        // passed to start.
        android.app.Activity view = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The callbacks do nothing; the test only needs the intent the launcher starts.
        EventEditLauncher.create(view, event, new EditCallback() {
            public void onEditorLaunched() {
            }

            public void onTaskEdit(long taskId) {
            }

            public void onCancelled() {
            }
        }).edit(event);
        // The launcher asks whether to edit the whole series or one instance; tests pass
        // BUTTON_POSITIVE for the series and BUTTON_NEUTRAL for one instance.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        return start(shadowOf(view).getNextStartedActivity());
    }

    @Test
    public void existingEventsAreEditedCopiedAndSplit() throws Exception {
        long calendarId = insertCalendar("me@example.org");
        long start = 1767261600000L; // 2026-01-01 10:00 UTC, a Thursday
        long id = insertWeeklyEvent(calendarId, "Standup", start);
        // Loads the instance that begins at start, one hour long.
        EditableCalendarEvent weekly = EventLoaderHelper.loadEvent(context, id, start, start + 3600000);

        // all instances: the series gets the new title, colour and tag
        EventEditorActivity edit = launch(weekly, Dialog.BUTTON_POSITIVE);
        assertEquals("Standup", text(edit, R.id.eventTitle));
        ((EditText) edit.findViewById(R.id.eventTitle)).setText("Daily standup");
        // Opens the colour sub-form; item 9 of the grid is clicked, and the following save
        // confirms it and shows the colour's name.
        click(edit, R.id.eventInput_colorValueTextView);
        GridView grid = (GridView) edit.findViewById(R.id.color_grid);
        grid.performItemClick(grid.getAdapter().getView(9, null, grid), 9, 0); // purple
        save(edit);
        assertEquals("Purple", text(edit, R.id.eventInput_colorValueTextView));
        click(edit, R.id.event_tag);
        PopupMenu tags = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with menu item 11, the tag the later assertions
        // expect.
        shadowOf(tags).getOnMenuItemClickListener().onMenuItemClick(tags.getMenu().findItem(11)); // meeting
        assertEquals(EventTagHelper.getTagCode(11), text(edit, R.id.event_tag));
        save(edit);
        // Still one event row: the series was updated in place and no exception row was added.
        assertEquals("[Daily standup]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null).toString());
        EditableCalendarEvent saved = EventLoaderHelper.loadEvent(context, id, start, start + 3600000);
        // The chosen colour is stored on the event itself, and the tag is kept in its description.
        assertEquals(0xFF9927CE, saved.color);
        assertEquals(11, EventUtils.parseEventTag(saved.description));
        assertEquals("FREQ=WEEKLY", saved.rrule);

        // the views show them again when the event is opened
        edit = launch(saved, Dialog.BUTTON_POSITIVE);
        // Reopening shows the stored colour and tag, so they are read back from the event.
        assertEquals("Purple", text(edit, R.id.eventInput_colorValueTextView));
        assertEquals(EventTagHelper.getTagCode(11), text(edit, R.id.event_tag));

        // a synced event's copy is a second event, which does not repeat and is not synced
        ContentValues synced = new ContentValues();
        // Sync columns such as _SYNC_ID can only be written through a sync-adapter URI, so the
        // update names the calendar's account as the insert did.
        synced.put(CalendarContract.Events._SYNC_ID, "sync-1");
        resolver.update(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(id))
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.org")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build(), synced, null, null);
        // Opening a synced event through createExistingEventIntent and saving writes a new row
        // instead of changing the synced one.
        EventEditorActivity copy = start(EventEditorActivity.createExistingEventIntent(context, saved));
        save(copy);
        assertEquals("[Daily standup, Daily standup]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, null).toString());
        // The rows read original first, copy second: the copy has no RRULE, no DURATION and no
        // sync id.
        assertEquals("[FREQ=WEEKLY, null]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.RRULE, null).toString());
        assertEquals("[P3600S, null]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.DURATION, null).toString());
        // The copy stores its end as DTEND, start plus one hour, while the series keeps DTEND
        // empty.
        assertEquals("[null, " + (start + 3600000) + "]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.DTEND, null).toString());
        assertEquals("[sync-1, null]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._SYNC_ID, null).toString());

        // only this one: the second week gets an exception
        long week2 = start + 7 * 86400000L;
        // week2 is start plus 7 × 86,400,000 ms, the second instance of the series.
        EditableCalendarEvent second = EventLoaderHelper.loadEvent(context, id, week2, week2 + 3600000);
        EventEditorActivity single = launch(second, Dialog.BUTTON_NEUTRAL);
        ((EditText) single.findViewById(R.id.eventTitle)).setText("Planning");
        save(single);
        try (Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events.ORIGINAL_ID,
                CalendarContract.Events.ORIGINAL_INSTANCE_TIME, CalendarContract.Events.DTSTART}, "title='Planning'", null, null)) {
            assertTrue(c.moveToFirst());
            // The exception row links back through ORIGINAL_ID and ORIGINAL_INSTANCE_TIME to the
            // instance it replaces, and starts at that same time.
            assertEquals(id, c.getLong(0));
            assertEquals(week2, c.getLong(1));
            assertEquals(week2, c.getLong(2));
        }

        // repeat none, chosen from the third week: the event is that week's alone
        long week3 = start + 14 * 86400000L;
        // The whole series is edited, but from its third instance.
        edit = launch(EventLoaderHelper.loadEvent(context, id, week3, week3 + 3600000), Dialog.BUTTON_POSITIVE);
        click(edit, R.id.eventInput_recurrence);
        choose(0);
        save(edit);
        EditableCalendarEvent alone = EventLoaderHelper.loadEvent(context, id, week3, week3 + 3600000);
        // Choosing no repeat from the third week rewrites the series row itself: it loses RRULE
        // and DURATION.
        assertEquals(null, alone.rrule);
        assertEquals(null, alone.duration);
        // The same row id now starts at week3 and ends one hour later as a single event.
        assertEquals("[" + week3 + "]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.DTSTART, "_id=" + id).toString());
        assertEquals("[" + (week3 + 3600000) + "]", rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.DTEND, "_id=" + id).toString());
    }

    static LinearLayout attachmentRow(EventEditorActivity activity) {
        // The first attachment row; its child 0 is the file name view and child 1 the remove
        // control.
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.attachments_files)).getChildAt(0);
    }

    static String attachmentRows(EventEditorActivity activity) {
        LinearLayout files = (LinearLayout) activity.findViewById(R.id.attachments_files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getChildCount(); i++) {
            // Reads the name view at child 0 of each attachment row.
            names.add(((TextView) ((LinearLayout) files.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names.toString();
    }

    @Test
    public void attachmentsAreUploadedOnceTheUserHasLoggedIn() throws Exception {
        insertCalendar("me@example.org");
        EventEditorActivity locked = start(EventEditorActivity.createInsertIntent(context));
        // Before login the unlock button shows, the travel-time button is hidden and the
        // attachments field is disabled.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.event_unlock_attachments).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.eventTravelTimeButton).getVisibility());
        assertTrue(!locked.findViewById(R.id.eventInput_attachments).isEnabled());
        click(locked, R.id.event_unlock_attachments);
        // Unlocking opens AccountActivity.
        assertEquals(AccountActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());

        // what the account screen stores on login
        UserPreferences user = UserPreferencesProvider.getInstance(context);
        // Writes the name and email keys that a login stores and commits them, so the next editor
        // sees a logged-in user.
        user.putString("user_name", "Ada");
        user.putString("user_email_address", "ada@example.org");
        user.commit();
        EventEditorActivity activity = start(EventEditorActivity.createInsertIntent(context));
        // A fresh editor reads the login, so the unlock button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.event_unlock_attachments).getVisibility());
        ((EditText) activity.findViewById(R.id.eventTitle)).setText("Trip");
        click(activity, R.id.eventTravelTimeButton);
        // Picks row 2 of the travel-time list, which is saved as 30 minutes.
        choose(2); // 30 minutes
        click(activity, R.id.eventInput_attachments);
        // The file picker result is fed straight to the fragment's onActivityResult with request
        // code 1234, as if a picker had returned.
        AttachmentsFragment attachments = (AttachmentsFragment) activity.getFragmentManager().findFragmentByTag("AttachmentsFragment");
        // The first file is in the app's internal files directory and the second in its external
        // files directory.
        File privateFile = new File(context.getFilesDir(), "secret.txt");
        Files.write(privateFile.toPath(), "key".getBytes());
        attachments.onActivityResult(1234, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(privateFile)));
        File file = new File(context.getExternalFilesDir(null), "plan.txt");
        Files.write(file.toPath(), "day one: museum".getBytes());
        attachments.onActivityResult(1234, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Only the file from the external directory is listed; the one from the internal files
        // directory was not added.
        assertEquals("[plan.txt]", attachmentRows(activity));
        // A file not yet uploaded opens in a viewer with its file URI.
        attachmentRow(activity).getChildAt(0).performClick(); // opens the file in a viewer
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
        save(activity);
        assertEquals("1 file", text(activity, R.id.eventInput_attachments));
        // The first save confirms the attachments sub-form and the second writes the event; the
        // upload happens after that.
        save(activity);

        // The upload finishes asynchronously; the store holds the uploaded bytes keyed by their
        // path.
        waitFor(() -> !StandIns.attachments.files.isEmpty());
        String path = StandIns.attachments.files.keySet().iterator().next();
        assertEquals("day one: museum", new String(StandIns.attachments.files.get(path)));
        String description = rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.DESCRIPTION, "title='Trip'").get(0);
        // The description records the uploaded file's address, built from the stored path, and the
        // 30-minute travel time.
        assertEquals("[http://attachments.vendor.example" + path + "]", java.util.Arrays.toString(EventUtils.parseAttachments(description)));
        assertEquals(30, EventUtils.parseTravelTime(description));

        // the uploaded file is listed when another app opens the event
        long id = Long.parseLong(rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID, "title='Trip'").get(0));
        // An external ACTION_EDIT with the event item MIME type resolves to the editor, which
        // reads the attachment back from the description.
        Intent open = new Intent(Intent.ACTION_EDIT).setDataAndType(
                Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, String.valueOf(id)), "vnd.android.cursor.item/event");
        assertEquals(EventEditorActivity.class.getName(), context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        EventEditorActivity reopened = start(open);
        assertEquals("1 file", text(reopened, R.id.eventInput_attachments));
        click(reopened, R.id.eventInput_attachments);
        assertEquals("[plan.txt]", attachmentRows(reopened));
        // Clicking an uploaded file queues a DownloadManager request for its address instead of
        // opening a local file.
        attachmentRow(reopened).getChildAt(0).performClick(); // downloads the uploaded file
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://attachments.vendor.example" + path, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The row's second child removes the attachment from the list.
        attachmentRow(reopened).getChildAt(1).performClick(); // removes it
        assertEquals("[]", attachmentRows(reopened));
    }
}
