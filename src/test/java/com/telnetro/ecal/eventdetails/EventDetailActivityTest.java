/*
 * Tests EventDetailActivity on the sample event that setUp inserts through StandIns after
 * StandIns.register. Each test opens the activity with createIntent for event 1 over BEGIN to END.
 * It then drives the main looper with idle, which also sleeps so background work can progress,
 * until loading ends: waitForAnnsPhoto waits for the attendee rows, or the location view's
 * geocodingDone flag is polled. The checks cover opening from the day list through
 * EventUtils.openEventDetails, the shown fields, writing the user's reply to the Attendees table,
 * a place with no geocoder result, and the menu's edit and delete actions.
 */
package com.telnetro.ecal.eventdetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventLoaderHelper;
import com.telnetro.ecal.GeocoderShadow;
import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The details of StandIns' sample event: 3 June 2030 10:00-11:00 UTC, two attendees, a place. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    private static final long BEGIN = 1906711200000L;
    /**
     * One hour is 3,600,000 ms; openEventDetails and the edit intent are expected to carry these
     * exact instance times.
     */
    private static final long END = BEGIN + 3600000L;
    /**
     * The Events URI of row 1, the id createIntent is called with, so the sample event must be the
     * first row inserted.
     */
    private final Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 1);

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the sample event.
        StandIns.register();
        StandIns.addSampleEvent();
    }

    @Test
    public void aListedEventOpensWithItsDetails() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain host Activity only records the intent; getNextStartedActivity returns it
        // without starting the details screen.
        EventUtils.openEventDetails(host, null, instancesOfTheDay().get(0));
        Intent intent = shadowOf(host).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories but ignores extras,
        // so this checks which screen and event the intent targets, not the times it carries.
        assertTrue(intent.filterEquals(EventDetailActivity.createIntent(1, BEGIN, END)));
        // Builds the intent another app would send, typed with the provider's MIME type for the
        // event, and checks that the manifest routes it to EventDetailActivity.
        Intent outside = new Intent(Intent.ACTION_VIEW).setDataAndType(eventUri,
                host.getContentResolver().getType(eventUri));
        assertEquals(EventDetailActivity.class.getName(), outside.resolveActivity(host.getPackageManager()).getClassName());

        EventDetailActivity details = open(intent);
        // The fields below are filled asynchronously, so the test waits for the last part to load,
        // the second attendee's photo.
        waitForAnnsPhoto(details);

        assertEquals("Project meeting", text(details, R.id.event_title));
        // The expected time text comes from the same formatter the screen uses, so the check does
        // not depend on locale formatting.
        assertEquals(EventUtils.formatDateRangeText(details, instancesOfTheDay().get(0)), text(details, R.id.event_time));
        assertEquals("Personal", text(details, R.id.event_calendar_name));
        assertEquals("Alexanderplatz, Berlin", text(details, R.id.location_text));
        assertEquals("Alexanderplatz 1, 10178 Berlin, Germany", text(details, R.id.location_address));
        assertEquals("Plans for the summer.", text(details, R.id.event_description));
        assertEquals("15 minutes before", text(details, R.id.event_reminders));
        // The user's own row comes first and the other attendee second.
        ViewGroup rows = (ViewGroup) details.findViewById(R.id.attendees_list);
        assertEquals("me@example.com", text(rows.getChildAt(0), R.id.attendee_name));
        assertEquals("Ann Smith", text(rows.getChildAt(1), R.id.attendee_name));
    }

    @Test
    public void goingWritesTheUsersAttendeeStatus() {
        EventDetailActivity details = open(EventDetailActivity.createIntent(1, BEGIN, END));
        waitForAnnsPhoto(details);
        // Tapping the yes button writes in the background; the loop polls up to 200 rounds until
        // the user's attendee row reads accepted, and the assertion after it fails if it never
        // does.
        details.findViewById(R.id.response_yes).performClick();
        for (int i = 0; i < 200 && status("me@example.com") != CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED; i++) {
            idle();
        }
        assertEquals(CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED, status("me@example.com"));
        assertEquals(CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED, status("ann@example.com"));
    }

    @Test
    public void aPlaceTheGeocoderLacksShowsNoAddress() {
        // Cleared before the activity opens, so the lookup made while loading finds no address.
        GeocoderShadow.clear();
        EventDetailActivity details = open(EventDetailActivity.createIntent(1, BEGIN, END));
        EventDetailsLocationView location = (EventDetailsLocationView) details.findViewById(R.id.event_location);
        // geocodingDone is read as a field of the view and marks when the lookup has finished,
        // whatever it found.
        for (int i = 0; i < 200 && !location.geocodingDone; i++) {
            idle();
        }
        assertTrue(location.geocodingDone);
        assertEquals("Alexanderplatz, Berlin", text(details, R.id.location_text));
        // With no geocoder result the address line is hidden and only the event's own location
        // text shows.
        assertEquals(View.GONE, details.findViewById(R.id.location_address).getVisibility());
    }

    @Test
    public void theMenuEditsInTheEditorAndDeletes() {
        EventDetailActivity details = open(EventDetailActivity.createIntent(1, BEGIN, END));
        waitForAnnsPhoto(details);

        // Edit hands off through an ACTION_EDIT intent that carries the event URI and the
        // instance's begin time.
        shadowOf(details).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(eventUri, edit.getData());
        assertEquals(BEGIN, edit.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        shadowOf(details).clickMenuItem(R.id.action_discard);
        // Discard first asks for confirmation; the positive button deletes, and idle lets the
        // delete and the finish run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(instancesOfTheDay().isEmpty());
        assertTrue(details.isFinishing());
    }

    private static List<EventInfo> instancesOfTheDay() {
        List<EventInfo> events = new ArrayList<>();
        // BEGIN's Julian day comes from the app's TimeProviderHolder, so the query day matches how
        // the app splits days.
        int day = TimeProviderHolder.provider.getJulianDayOfMillis(BEGIN);
        // The same day is passed as start and end, so only that day's instances are loaded into
        // the list.
        EventLoaderHelper.loadEvents(RuntimeEnvironment.getApplication(), events, day, day, true, true, false, false, null);
        return events;
    }

    private static EventDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
    }

    /** Runs the app's loader, contact lookups and photo task until Ann's row shows her photo. */
    private static void waitForAnnsPhoto(Activity activity) {
        // Polls for up to 200 rounds of idle; each round returns as soon as there are two attendee
        // rows and the second one's photo has a drawable, and otherwise the AssertionError ends
        // the test.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.attendees_list);
        for (int i = 0; i < 200; i++) {
            idle();
            if (rows.getChildCount() == 2
                    && ((ImageView) rows.getChildAt(1).findViewById(R.id.attendee_photo)).getDrawable() != null) {
                return;
            }
        }
        throw new AssertionError("the details did not load");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background threads time between main-looper runs; an interrupt is
        // rethrown as IllegalStateException so the test stops.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Both text overloads cast to TextView, so the id must name a text view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int status(String email) {
        // Matches attendees by email and reads only the first matching row.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarContract.Attendees.CONTENT_URI, new String[] {CalendarContract.Attendees.ATTENDEE_STATUS},
                CalendarContract.Attendees.ATTENDEE_EMAIL + " = ?", new String[] {email}, null)) {
            assertNotNull(cursor);
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
