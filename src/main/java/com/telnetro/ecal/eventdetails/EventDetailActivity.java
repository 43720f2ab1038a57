/*
 * Shows one event instance loaded by an EventLoader and lets the user edit or delete it. The event
 * URI and the instance's begin and end millis come from the starting intent, which createIntent
 * builds; start adds a scale-up animation. onLoadFinished fills the views and rebuilds the menu,
 * because the menu depends on the loaded event being writable. onRestart reloads the event. A
 * deletion through EventRemover ends in onChanged, which finishes the activity.
 */
package com.telnetro.ecal.eventdetails;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventLoader;
import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.ChangeCallback;
import com.telnetro.ecal.util.EventRemover;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.choices.ReminderOptions;
import com.telnetro.ecal.util.models.StringIntPair;

/**
 * The details of one event instance: a VIEW of content://com.android.calendar/events/ID with the
 * instance's beginTime and endTime extras. Its menu edits the event in the editor and deletes it.
 */
public class EventDetailActivity extends FacebookActivity
        implements LoaderManager.LoaderCallbacks<EditableCalendarEvent>, ChangeCallback {

    /**
     * Set in onCreate from the intent; the loader parses the event id from its last segment.
     */
    private Uri eventUri;
    /**
     * Instance start and end in millis, or 0 when the intent lacks them. Both go to the loader and
     * to the editor.
     */
    private long begin;
    private long end;
    /**
     * Null until a load succeeds. While it is null, the menu stays empty.
     */
    private EditableCalendarEvent event;

    public static Intent createIntent(long eventId, long begin, long end) {
        // The class name targets this package's activity directly, so no other app receives the
        // VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId));
        intent.setClassName("com.telnetro.ecal", EventDetailActivity.class.getName());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        return intent;
    }

    public static Intent createIntent(EventInfo event) {
        return createIntent(event.getId(), event.getStartMillis(), event.getEndMillis());
    }

    /** Opens the details, scaling up from the tapped view when there is one. */
    public static void start(Activity activity, EventInfo event, View transitionView) {
        Bundle options = null;
        // With no view, options stays null and the activity opens with the default animation.
        if (transitionView != null) {
            // The scale starts from the view's full bounds: offset 0,0 with its own width and
            // height.
            options = ActivityOptions.makeScaleUpAnimation(transitionView, 0, 0,
                    transitionView.getWidth(), transitionView.getHeight()).toBundle();
        }
        activity.startActivity(createIntent(event), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        eventUri = intent.getData();
        begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        end = intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
        // Loader id 0 is the same one that onRestart restarts.
        getLoaderManager().initLoader(0, null, this);
    }

    /** Back from the editor: the event is read again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs on every return from the stopped state, not only from the editor.
        // restartLoader with the same id replaces the old result with a fresh read.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<EditableCalendarEvent> onCreateLoader(int id, Bundle args) {
        // parseId reads the trailing number of the URI, so .../events/42 gives 42.
        return new EventLoader(this, ContentUris.parseId(eventUri), 0, begin, end);
    }

    @Override
    public void onLoadFinished(Loader<EditableCalendarEvent> loader, EditableCalendarEvent loaded) {
        // A null result shows a toast and closes the screen instead of showing empty fields.
        if (loaded == null) {
            Toast.makeText(this, R.string.error_loading_event, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        event = loaded;
        ((TextView) findViewById(R.id.event_title)).setText(EventUtils.getTitleOrPlaceholder(this, event.title));
        ((TextView) findViewById(R.id.event_time)).setText(EventUtils.formatDateRangeText(this, event));
        ((TextView) findViewById(R.id.event_calendar_name)).setText(event.calendarDisplayName);
        ((EventDetailsLocationView) findViewById(R.id.event_location)).setLocation(event.location);
        // Empty notes hide the description view.
        showText(R.id.event_description, event.notes);
        ReminderOptions options = new ReminderOptions(this);
        StringBuilder reminders = new StringBuilder();
        for (EditableCalendarEvent.Reminder reminder : event.reminders) {
            // The newline goes only between reminders, never before the first.
            if (reminders.length() > 0) {
                reminders.append('\n');
            }
            // labelled as in the editor
            StringIntPair option = options.findReminder(reminder.minutes, event.allDay);
            // A reminder matching an editor option shows that option's label, with all-day events
            // matched separately. Otherwise the minutes plural is used, so 25 minutes with no
            // matching option shows the nr_of_minutes text for 25.
            reminders.append(option != null ? option.name
                    : getResources().getQuantityString(R.plurals.nr_of_minutes, reminder.minutes, reminder.minutes));
        }
        // An event with no reminders leaves the builder empty, which hides the view.
        showText(R.id.event_reminders, reminders);
        ((EventDetailsAttendeesView) findViewById(R.id.event_attendees)).setEvent(event);
        // Now that event is set, onCreateOptionsMenu runs again so edit and delete can appear.
        invalidateOptionsMenu();
    }

    private void showText(int id, CharSequence text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        // Null or empty text hides the view, so it takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<EditableCalendarEvent> loader) {
    }

    /** Edit and delete, once the event is loaded and its calendar can be written. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only events get no menu items, so edit and delete cannot be reached for them.
        if (event != null && !event.isReadOnly()) {
            getMenuInflater().inflate(R.menu.event_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_edit:
                Intent edit = new Intent(Intent.ACTION_EDIT, eventUri);
                // setPackage keeps the edit inside this app.
                edit.setPackage(getPackageName());
                // The editor gets the same instance begin and end that this screen received.
                edit.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
                edit.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
                startActivity(edit);
                return true;
            case R.id.action_discard:
                // event is non-null here, because this item is only inflated after a load
                // succeeds.
                new EventRemover(this, this).deleteEvent(event);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The event was deleted. */
    @Override
    public void onChanged() {
        // Called once the event is deleted; the screen closes because there is nothing left to
        // show.
        finish();
    }
}
