/*
 * Runs the event editor. onCreate turns the launching intent into an input type, then restores
 * event state from a saved bundle, starts a loader for an existing event (types 1, 2 and 4), or
 * builds a new event from preferences in applyDefaults. When applyDefaults finds no calendar, a
 * local calendar is inserted and the screen closes. Fragments share event, originalEvent and
 * attachments through the EventEditorHost methods and register themselves as the save target. They
 * are stacked with showFragment over the main fragment, and popOrFinish unwinds that stack before
 * finishing.
 */
package com.telnetro.ecal.eventeditor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.FacebookActivity;
import com.telnetro.ecal.R;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.util.icons.CalendarRepository;
import com.telnetro.ecal.util.models.Attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen for creating, editing and copying calendar events.
 */
public class EventEditorActivity extends FacebookActivity implements EventEditorHost
{
    /**
     * Shared by all instances; it scales only vertically, from zero to full height, about the
     * view's center.
     */
    private static final ScaleAnimation scaleAnimation = new ScaleAnimation(
        1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

    /**
     * Current toolbar color. applyToolbarColor compares against it to decide whether to
     * cross-fade, and loading an existing event may preset it from the PRESET_COLOR extra.
     */
    int color = Color.BLACK;
    /**
     * Set in onCreate from EXTRA_INPUT_TYPE. The intent factories below use 1 in createEditIntent,
     * 2 in createCopyIntent, 3 for the insert intents and 4 in createExistingEventIntent.
     */
    int inputType;
    /**
     * event is the working copy the fragments change. Both are parcelled in onSaveInstanceState,
     * and a non-null restored event stops onCreate from loading or applying defaults.
     */
    EditableCalendarEvent event, originalEvent;
    /**
     * Obtained in onCreate before the loader is started with loader id 0.
     */
    LoaderManager.LoaderCallbacks<EditableCalendarEvent> loaderCallbacks;
    private AppPreferences preferences;
    /**
     * The fragment that last called setFragmentCallback. The save item calls saveChanges on it,
     * and the home item checks whether it is the main editor fragment.
     */
    private SaveableFragment currentFragment;
    /**
     * Handed out by reference through getAttachments and replaced by the saved list when state is
     * restored.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();

    public EventEditorActivity()
    {
        // Sets the duration on the shared static animation each time an activity is constructed;
        // the value is always 250 ms.
        scaleAnimation.setDuration(250);
    }

    /**
     * Type 3 without start extras: applyDefaults then begins the event one hour from now, snapped
     * to 30 minutes, with the default duration.
     */
    public static Intent createInsertIntent(Context context)
    {
        final Intent result = new Intent(context, EventEditorActivity.class);
        result.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
        result.putExtra("com.telnetro.ecal.EXTRA_AUTO_TIME", true);
        return result;
    }

    public static Intent createEditIntent(Context context)
    {
        final Intent result = new Intent(context, EventEditorActivity.class);
        result.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 1);
        return result;
    }

    /**
     * Type 4 carries the ids and instance times that onCreate copies into the loader arguments.
     */
    public static Intent createExistingEventIntent(Context context, EventInfo event)
    {
        final Intent result = new Intent(context, EventEditorActivity.class);
        result.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 4);
        result.putExtra("com.telnetro.ecal.EXTRA_INSTANCE_ID", event.getInstanceId());
        result.putExtra("com.telnetro.ecal.EXTRA_EVENT_ID", event.getId());
        result.putExtra("com.telnetro.ecal.EXTRA_START_MILLIS", event.getStartMillis());
        result.putExtra("com.telnetro.ecal.EXTRA_END_MILLIS", event.getEndMillis());
        return result;
    }

    public static Intent createCopyIntent(Context context)
    {
        final Intent result = new Intent(context, EventEditorActivity.class);
        result.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 2);
        return result;
    }

    /**
     * A day of 0 means tomorrow: with today at Julian day 2460000 the start day becomes 2460001.
     * applyDefaults keeps the current clock time on that day and uses 60 minutes.
     */
    public static Intent createInsertOnDayIntent(Context context, int day)
    {
        final Intent result = new Intent(context, EventEditorActivity.class);
        result.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
        final int today = TimeProviderHolder.provider.getTodayJulianDay();
        result.putExtra("com.telnetro.ecal.EXTRA_START_DAY", day == 0 ? today + 1 : day);
        return result;
    }

    /**
     * The start time keeps the event timed even when the all-day preference is set. The duration
     * is read in minutes.
     */
    public static Intent createInsertAtTimeIntent(Context context, long time, int duration)
    {
        final Intent result = new Intent(context, EventEditorActivity.class);
        result.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
        result.putExtra("com.telnetro.ecal.EXTRA_START_TIME", time);
        result.putExtra("com.telnetro.ecal.EXTRA_DURATION_MINUTES", duration);
        return result;
    }

    /**
     * Fills a fresh event with start, end, time zone, calendar and reminders from preferences and
     * intent extras. Returns false only when no calendar can be found, in which case the reminders
     * stay unset.
     */
    private static boolean applyDefaults(Context context, EditableCalendarEvent targetEvent, Intent intent,
                                         AppPreferences prefs)
    {
        // A null intent takes the else branch, which starts the event one day from now.
        final boolean isNewEvent = intent != null;
        // The all-day preference applies to both branches, but for new events a START_TIME extra
        // overrides it.
        final boolean allDay = prefs.prefs.getBoolean("settings:newevents:newevent:defaultduration:isAllDay", false);

        // Now plus 86,400,000 ms (one day); the start used by the no-intent branch.
        long eventStart = TimeProviderHolder.provider.currentTimeMillis() + 86400000L;
        int duration;

        if (isNewEvent)
        {
            duration = prefs.getDefaultDuration();

            final long startTime;

            if (intent.hasExtra("com.telnetro.ecal.EXTRA_START_DAY"))
            {
                final Time t = TimeProviderHolder.provider.getCurrentTime();
                TimeProviderHolder.provider.updateTime(t);
                // The hour and minute are read before setJulianDay and written back after it, so
                // the chosen day keeps this clock time.
                int hour = t.hour;
                int minute = t.minute;
                t.setJulianDay(intent.getIntExtra("com.telnetro.ecal.EXTRA_START_DAY", TimeProviderHolder.provider.getTodayJulianDay()));
                t.allDay = false;
                t.hour = hour;
                t.minute = minute;
                startTime = t.toMillis(false);
                // A start day always gives 60 minutes, overriding the preferred default duration.
                duration = 60;
            } else if (intent.hasExtra("com.telnetro.ecal.EXTRA_START_TIME"))
            {
                startTime = intent.getLongExtra("com.telnetro.ecal.EXTRA_START_TIME", eventStart);
                // Without a duration extra the preferred default duration stays.
                duration = intent.getIntExtra("com.telnetro.ecal.EXTRA_DURATION_MINUTES", duration);
            } else
            {
                // No start extra: one hour (3,600,000 ms) from now.
                startTime = TimeProviderHolder.provider.currentTimeMillis() + 3600000L;
            }

            eventStart = startTime;
            // A start time that the intent names keeps the event timed.
            targetEvent.allDay = allDay && !intent.hasExtra("com.telnetro.ecal.EXTRA_START_TIME");
        } else
        {
            // The dtEnd set in this branch is replaced below (one day when all-day, else the default
            // duration). Only allDay remains from here.
            targetEvent.dtStart = eventStart;

            if (allDay)
            {
                targetEvent.dtEnd = targetEvent.dtStart + 86400000L;
            } else
            {
                targetEvent.dtEnd = targetEvent.dtStart + 3600000L;
            }

            eventStart = targetEvent.dtStart;
            duration = prefs.getDefaultDuration();
            targetEvent.allDay = allDay;
        }

        final Time t = TimeProviderHolder.provider.getCurrentTime();
        t.set(eventStart);
        if (targetEvent.allDay)
        {
            // As the editor's all-day switch stores it: the start's day at UTC midnight, for one
            // day (the end is exclusive).
            t.timezone = "UTC";
            // Setting only day, month and year yields midnight of that date in UTC, so dtEnd lands
            // exactly 86,400,000 ms later.
            t.set(t.monthDay, t.month, t.year);
            duration = 24 * 60;
        } else
        {
            // round the start time to 30 minutes
            TimeProviderHolder.provider.snapMinutes(t, 30, false);
        }
        eventStart = t.toMillis(false);
        targetEvent.dtStart = eventStart;
        // All-day events are stored in UTC; timed ones use the device's default zone id.
        targetEvent.timezone = targetEvent.allDay ? "UTC" : TimeZone.getDefault().getID();
        // Example: a 45-minute default gives dtEnd = dtStart + 45 * 60 * 1000 = dtStart +
        // 2,700,000 ms.
        targetEvent.dtEnd = targetEvent.dtStart + duration * 60 * 1000L;

        // calendarId is first set to the preferred calendar id inside this call. If that calendar
        // is not found, the first writable calendar is used instead.
        ApiCacheEntry defaultCalendar = CalendarRepository.findCalendar(context,
            targetEvent.calendarId = prefs.getDefaultCalendarId());
        if (defaultCalendar == null)
        {
            List<ApiCacheEntry> calendars = CalendarRepository.getWritableCalendars(context);
            defaultCalendar = calendars.isEmpty() ? null : calendars.get(0);
        }

        if (defaultCalendar != null)
        {
            targetEvent.calendarId = defaultCalendar.id;
            targetEvent.calendarDisplayName = defaultCalendar.name;
            targetEvent.allowedAvailability = defaultCalendar.allowedAvailability;
        } else
        {
            // no calendars - return false
            return false;
        }

        // Up to two reminders come from preferences; -1 in either preference means no reminder.
        final int defaultReminder = prefs.getDefaultReminder();
        targetEvent.reminders = new ArrayList<>();

        if (defaultReminder != -1)
        {
            final EditableCalendarEvent.Reminder reminder = new EditableCalendarEvent.Reminder(defaultReminder);
            targetEvent.reminders.add(reminder);
        }

        final int defaultReminder2 = prefs.getIntPref("settings:newevents:newevent:defaultreminder2", -1);
        if (defaultReminder2 != -1)
        {
            final EditableCalendarEvent.Reminder reminder = new EditableCalendarEvent.Reminder(defaultReminder2);
            targetEvent.reminders.add(reminder);
        }
        return true;
    }

    /**
     * Keeps the working event, its original and the attachments across recreation, so onCreate can
     * skip loading.
     */
    @Override
    protected void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        out.putParcelable("calendar_event", event);
        out.putParcelable("original_event", originalEvent);
        out.putParcelableArrayList("attachments", attachments);
    }

    @Override
    public final boolean isCopyMode()
    {
        // True only for type 2, the value createCopyIntent sets.
        return this.inputType == 2;
    }

    @Override
    public final void closeEditor()
    {
        finish();
    }

    @Override
    public final boolean isNewOrEditMode()
    {
        // True for types 3 and 4 only; types 1 and 2 return false.
        return this.inputType == 3 || this.inputType == 4;
    }

    @Override
    public final void applyToolbarColor(int newColor)
    {
        // Cross-fades the action bar from the old color over 200 ms, but only when the color
        // changes; the status bar below is recolored on every call.
        if (newColor != this.color)
        {
            ColorDrawable oldDrawable = new ColorDrawable(this.color);
            ColorDrawable newDrawable = new ColorDrawable(newColor);
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldDrawable, newDrawable});
            td.setLevel(0);

            this.color = newColor;
            getSupportActionBar().setBackgroundDrawable(td);
            td.startTransition(200);
        }

        if (Build.VERSION.SDK_INT >= 21)
        {
            // status bar is a slightly darker shade of the toolbar color
            int red = Color.red(newColor);
            int green = Color.green(newColor);
            int blue = Color.blue(newColor);

            // Each channel drops by 0x24 (36), floored at 0; 0x3F51B5 becomes red 27, green 45,
            // blue 145, that is 0x1B2D91.
            int newRed = (Math.max(0, red - 0x24));
            int newGreen = (Math.max(0, green - 0x24));
            int newBlue = (Math.max(0, blue - 0x24));

            Window w = this.getWindow();
            w.setStatusBarColor(Color.rgb(newRed, newGreen, newBlue));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final boolean isLoading;
        loaderCallbacks = LoaderCallbacksProvider.getLoaderCallbacks(this);

        preferences = AppPreferences.getInstance(this);
        final Intent intent = getIntent();

        final String action = intent.getAction();

        if (Intent.ACTION_EDIT.equals(action))
        {
            // Handle edit requests from other calendar apps by mapping to intent parameters used by EventEditorActivity.
            final Uri uri = intent.getData();
            if (uri != null)
            {
                // Determine which event we are editing
                final long eventId;

                try
                {
                    // parseId reads the last path segment of the URI as a number.
                    eventId = ContentUris.parseId(uri);
                } catch (NumberFormatException e)
                {
                    // the URI doesn't end with a number
                    this.finish();
                    Log.e("EditEventActivity", "got invalid data", e);
                    // finish() does not end onCreate, so this return stops the setup from running
                    // on bad data.
                    return;
                }

                // Standard beginTime and endTime extras, -1 when absent; -1 is also stored as the
                // instance id.
                final long startMillis = intent.getLongExtra("beginTime", -1);
                final long endMillis = intent.getLongExtra("endTime", -1);

                // The launching intent is rewritten in place. getIntent later returns this same
                // object, so the code below reads these extras.
                intent.putExtra("com.telnetro.ecal.EXTRA_EVENT_ID", eventId);
                intent.putExtra("com.telnetro.ecal.EXTRA_INSTANCE_ID", -1L);
                intent.putExtra("com.telnetro.ecal.EXTRA_START_MILLIS", startMillis);
                intent.putExtra("com.telnetro.ecal.EXTRA_END_MILLIS", endMillis);
                intent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 1);
            } else
            {
                // An edit request without a URI is treated as creating a new event.
                intent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
            }
        } else if (Intent.ACTION_INSERT.equals(action))
        {
            intent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
        }

        // Any launch without this extra becomes type 3, a new event.
        inputType = intent.getIntExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);

        setContentView(R.layout.activity_edit_event);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Restored state wins over the intent: a non-null event skips both the loader and
        // applyDefaults below.
        if (savedInstanceState != null)
        {
            event = savedInstanceState.getParcelable("calendar_event");
            originalEvent = savedInstanceState.getParcelable("original_event");
            attachments = savedInstanceState.getParcelableArrayList("attachments");
        }

        if (this.originalEvent != null)
        {
            getSupportActionBar().setTitle(EventUtils.getTitleOrPlaceholder(this,
                this.originalEvent.title));
        } else if (this.inputType == 4)
        {
            getSupportActionBar().setTitle(R.string.settings_action_copy);
        } else
        {
            getSupportActionBar().setTitle(R.string.event_input_new);
        }

        boolean loadFailed = false;

        if (event == null)
        {
            switch (inputType)
            {
                case 1:
                case 2:
                case 4:
                    // load the existing event asynchronously
                    final Intent intent1 = this.getIntent();

                    final long eventId = intent1.getLongExtra("com.telnetro.ecal.EXTRA_EVENT_ID", -1);
                    final long instanceId = intent.getLongExtra("com.telnetro.ecal.EXTRA_INSTANCE_ID", -1);
                    final long startMillis = intent1.getLongExtra("com.telnetro.ecal.EXTRA_START_MILLIS", 0);
                    final long endMillis = intent1.getLongExtra("com.telnetro.ecal.EXTRA_END_MILLIS", 0);
                    // A caller-supplied color replaces black before the toolbar is painted at the
                    // end of onCreate.
                    this.color = intent1.getIntExtra("com.telnetro.ecal.PRESET_COLOR", this.color);

                    final Bundle args = new Bundle();
                    args.putLong("eventId", eventId);
                    args.putLong("eventInstanceId", instanceId);
                    args.putLong("startMillis", startMillis);
                    args.putLong("endMillis", endMillis);

                    final LoaderManager manager = this.getLoaderManager();
                    // Loader id 0; the args bundle carries the event id, instance id, and the
                    // instance's start and end.
                    manager.initLoader(0, args, this.loaderCallbacks);
                    isLoading = true;
                    loadFailed = false;
                    break;
                default:
                    event = new EditableCalendarEvent();
                    // false from applyDefaults means no calendar was found, which leads to the
                    // local-calendar branch.
                    loadFailed = !applyDefaults(this, this.event, intent, preferences);
                    isLoading = false;
                    break;
            }
        } else
        {
            // A restored event is shown directly; showMainFragment keeps an existing main fragment
            // instead of adding a second one.
            isLoading = false;
        }

        if (isLoading)
        {
            // the main fragment is shown once the event has been loaded
        } else if (loadFailed)
        {
            // if no calendars were found, create a local calendar

            final Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                    this.getString(R.string.calendar_ics_account_name))
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                    CalendarContract.ACCOUNT_TYPE_LOCAL).build();
            // Inserting into Calendars needs the sync-adapter query parameters with a matching
            // account name and type, as CalendarContract requires. These values create a visible,
            // synced calendar owned by the local account in the device zone.
            final ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.ACCOUNT_NAME,
                this.getString(R.string.calendar_ics_account_name));
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(CalendarContract.Calendars.NAME, "e-cal");
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "e-cal");
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF008080);
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT,
                CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(CalendarContract.Calendars.VISIBLE, 1);
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());

            this.getContentResolver().insert(uri, values);

            Toast.makeText(this, R.string.no_calendars_found, Toast.LENGTH_LONG).show();
            // No editor is shown in this case; the editor has to be opened again.
            this.finish();
        } else
        {
            showMainFragment();
        }

        // The toolbar is painted directly because applyToolbarColor skips the fade when the color
        // equals this.color, which is always the case here. That call then only sets the status
        // bar.
        toolbar.setBackgroundColor(this.color);
        applyToolbarColor(color);
    }

    private void popOrFinish()
    {
        // Fragments added by showFragment are on the back stack. The main fragment is added
        // without it, so only the main fragment leaves the count at 0, and this finishes.
        if (this.getFragmentManager().getBackStackEntryCount() > 0)
        {
            this.getFragmentManager().popBackStack();
        } else
        {
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public final EditableCalendarEvent getOriginalEvent()
    {
        return this.originalEvent;
    }

    @Override
    public final EditableCalendarEvent getEvent()
    {
        return this.event;
    }

    @Override
    public final <T extends Fragment & SaveableFragment> void showFragment(T fragment)
    {
        final FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.anim_fragment_forward_in,
            R.animator.anim_fragment_forward_out, R.animator.anim_fragment_backward_in,
            R.animator.anim_fragment_backward_out);
        // Tagged with the fragment's simple class name; addToBackStack lets popOrFinish return to
        // the previous fragment.
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());

        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public final Activity getActivity()
    {
        return this;
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
    }

    @Override
    public final List<Attachment> getAttachments()
    {
        return this.attachments;
    }

    @Override
    public final void setFragmentCallback(SaveableFragment callback)
    {
        this.currentFragment = callback;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            case R.id.home:
                // Home pops or finishes for any registered fragment other than the main editor,
                // and also when none is registered. For the main editor it falls through to
                // default and the superclass handling.
                if (!(this.currentFragment instanceof EventEditorFragment))
                {
                    this.popOrFinish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);

            case R.id.save:
                // Saves through the registered fragment, if any, before leaving it.
                if (this.currentFragment != null)
                {

                    this.currentFragment.saveChanges();
                }
                this.popOrFinish();
                return true;

            case R.id.copy:
                // The copy item is consumed without any action.
                return true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back never saves; it only pops a fragment or finishes.
        popOrFinish();
    }

    final void showMainFragment()
    {
        final Fragment fragment;
        // Checked by tag so that a main fragment restored by the system is not replaced.
        if (this.getFragmentManager().findFragmentByTag("main") == null)
        {
            fragment = EventEditorFragment.newInstance(color);
            final FragmentTransaction t = this.getFragmentManager().beginTransaction();
            t.replace(R.id.fragment_container, fragment, "main");
            // commitAllowingStateLoss lets this run after the state has been saved, where commit
            // would throw. The main fragment is not put on the back stack.
            t.commitAllowingStateLoss();
        }
    }
}
