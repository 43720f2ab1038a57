/*
 * Activity that shows, edits or creates one calendar event, chosen by an integer input type in its
 * launch intent. Types 1 and 2 load an existing event through loader 0, while type 3 builds a new
 * EventModel from intent extras and stored preferences. The model is kept in a headless
 * EventStateFragment tagged event_state. After recreation, onCreate recovers the model from that
 * fragment instead of loading or building it again. MainEventFragment is the root screen in the
 * fragment container, further editor fragments are pushed on the back stack by showFragment, and
 * the action bar switches between done/cancel and a single done button as fragments report
 * themselves.
 */
package com.telnetro.ecal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.telnetro.ecal.activities.EventStateFragment;
import com.telnetro.ecal.fragments.MainEventFragment;
import com.telnetro.ecal.model.CalendarInfo;
import com.telnetro.ecal.util.CalendarRegistry;
import com.telnetro.ecal.util.Preferences;
import com.telnetro.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class EditEventActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<EventModel>, EditorHost {

    /**
     * Done label inside the done/cancel action bar view, assigned on each setupActionBar call.
     */
    TextView            doneTextView;
    /**
     * Shared by all instances; it grows an action bar custom view vertically from zero to full
     * height around its centre.
     */
    private static final ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f,
                                                                     Animation.RELATIVE_TO_SELF, 0.5f,
                                                                     Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Input type from the launch intent: 1 and 2 load an existing event, 2 makes isReadOnly true,
     * and 3 marks a new event.
     */
    private int                                                              editorType;

    /**
     * model being edited
     */
    private EventModel                                                             event;

    private Preferences                                                            settings;

    {
        // Instance initializer, so the shared static animation gets its 250 ms duration set again
        // each time an activity is constructed.
        scaleAnimation.setDuration(250);
    }

    /**
     * called when the event model is loaded async
     */
    @Override
    public void onLoadFinished(final Loader<EventModel> loader, final EventModel data)
    {
        // A null result means loading failed. A toast is shown and no fragments are added, so the
        // screen stays empty.
        if (data == null)
        {
            if (this != null)
            {
                Toast.makeText(EditEventActivity.this, R.string.error_loading_event, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        event = data;
        // The state fragment keeps the loaded model and also a second EventModel built from it as
        // originalEvent, which getStateEvent later returns.
        EventStateFragment stateFragment = new EventStateFragment();
        stateFragment.setEvent(data);
        stateFragment.originalEvent = new EventModel(data);
        // commitAllowingStateLoss lets the commit go through even if the loader result arrives
        // after the activity state was saved.
        this.getFragmentManager().beginTransaction().add(stateFragment, "event_state").commitAllowingStateLoss();
        showMainFragment();
    }

    public static Intent createNewEventIntent(Context context)
    {
        Intent returnIntent = new Intent(context, EditEventActivity.class);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_AUTO_TIME", true);
        return returnIntent;
    }

    /**
     * Callers must add the event id, instance id and start/end millis extras that onCreate reads.
     * Missing ids default to -1 and missing times to 0.
     */
    public static Intent createViewEventIntent(Context context)
    {
        Intent returnIntent = new Intent(context, EditEventActivity.class);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 1);
        return returnIntent;
    }

    public static Intent createEditEventIntent(Context context)
    {
        Intent returnIntent = new Intent(context, EditEventActivity.class);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 2);
        return returnIntent;
    }

    /**
     * A startDay of 0 means tomorrow; with today 2456799 the extra becomes 2456800. onCreate keeps
     * the current time of day on that day and uses a 60 minute duration.
     */
    public static Intent createNewEventIntentForDay(Context context, int startDay)
    {
        Intent returnIntent = new Intent(context, EditEventActivity.class);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
        // default to tomorrow
        int today = DateUtils2.today();
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_START_DAY", startDay == 0 ? today + 1 : startDay);
        return returnIntent;
    }

    /**
     * onCreate uses startMillis as given with this duration in minutes, but only when no start day
     * extra is present.
     */
    public static Intent createNewEventIntentAt(final Context context, final long startMillis, final int durationMinutes)
    {
        Intent returnIntent = new Intent(context, EditEventActivity.class);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", 3);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_START_TIME", startMillis);
        returnIntent.putExtra("com.telnetro.ecal.EXTRA_DURATION_MINUTES", durationMinutes);
        return returnIntent;
    }

    /**
     * returns true when the current editor is in readonly mode, otherwise false
     */
    @Override
    public final boolean isReadOnly()
    {
        return editorType == 2;
    }

    @Override
    public final void closeEditor()
    {
        this.finish();
    }

    @Override
    public final boolean isNewEvent()
    {
        return editorType == 3;
    }

    /**
     * called when the activity is created
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Preferences are fetched first because building a new event reads default duration,
        // calendar and reminders from them.
        super.onCreate(savedInstanceState);
        this.settings = Preferences.getInstance(this);
        Intent intent = this.getIntent();
        if (intent == null)
        {
            throw new IllegalStateException(
                    "Inputactivity not properly initialized use createIntent method to create a valid instance");
        }
        // A missing input type yields -1 and aborts creation with an exception.
        editorType = intent.getIntExtra("com.telnetro.ecal.EXTRA_INPUT_TYPE", -1);
        if (editorType == -1)
        {
            throw new IllegalStateException("Invalid editorType for EditEventActivity");
        }
        this.setContentView(R.layout.activity_edit_event);

        // check if we're returning from saved state
        EventStateFragment savedState = (EventStateFragment)getFragmentManager().findFragmentByTag("event_state");

        // did we restore state
        boolean restoredState = savedState != null;

        // model was restored
        if (restoredState)
        {
            // On recreation the model comes from the surviving state fragment, so no loader is
            // started and no new model is built.
            this.event = savedState.event;
        }

        // show main fragment only if state was not restored and we're creating a new event
        boolean showFragment = !restoredState;

        boolean newEvent = false;

        if (!restoredState)
        {
            boolean asyncLoad = false;
            switch (this.editorType)
            {
                case 1:
                case 2:
                    // getIntent() returns the same intent held in the local intent variable.
                    long eventId = this.getIntent().getLongExtra("com.telnetro.ecal.EXTRA_EVENT_ID", -1);
                    long eventInstanceId = intent.getLongExtra("com.telnetro.ecal.EXTRA_INSTANCE_ID", -1);
                    long startMillis = this.getIntent().getLongExtra("com.telnetro.ecal.EXTRA_START_MILLIS", 0);
                    long endMillis = this.getIntent().getLongExtra("com.telnetro.ecal.EXTRA_END_MILLIS", 0);
                    Bundle args = new Bundle();

                    args.putLong("eventId", eventId);
                    args.putLong("eventInstanceId", eventInstanceId);
                    args.putLong("startMillis", startMillis);
                    args.putLong("endMillis", endMillis);

                    // Loader 0 is created with these arguments, and forceLoad starts it
                    // immediately. The state and main fragments are added later in onLoadFinished,
                    // which is why showFragment ends up false for these types.
                    getLoaderManager().initLoader(0, args, this).forceLoad();
                    asyncLoad = true;
                    break;

                case 3:
                // Any type other than 1 and 2 builds a new event here; -1 was already rejected
                // above.
                default:
                    newEvent = true;
                    break;

            }

            // initialize a new event model when nothing is loaded async
            if (!asyncLoad)
            {
                this.event = new EventModel();
                EventModel target = this.event;
                // initialize new event
                final Intent sourceIntent = intent;
                final Preferences prefs = settings;
                long startTime;
                int duration;
                if (sourceIntent != null)
                {
                    // This 24 hour default is used only if the start time extra is present but
                    // cannot be read as a long.
                    long defaultStartTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                    duration = prefs.getDefaultDurationMinutes();
                    // A start day extra takes precedence over a start time extra, and the
                    // preferred default duration applies unless a branch replaces it.
                    if (sourceIntent.hasExtra("com.telnetro.ecal.EXTRA_START_DAY"))
                    {
                        // event started at a given day, keep the current time of day
                        Time dayTime = new Time();
                        dayTime.setToNow();

                        // The current hour and minute are saved before setJulianDay moves the
                        // date, then written back so the event starts at the current time of day
                        // on the chosen day.
                        int hour = dayTime.hour;
                        int minute = dayTime.minute;
                        // base it on the given day...
                        dayTime.setJulianDay(sourceIntent.getIntExtra("com.telnetro.ecal.EXTRA_START_DAY", DateUtils2.today()));
                        dayTime.allDay = false;
                        dayTime.hour = hour;
                        dayTime.minute = minute;
                        startTime = dayTime.toMillis(false);
                        // Start-day events always get 60 minutes, ignoring the preferred default
                        // duration.
                        duration = 60;
                    } else if (sourceIntent.hasExtra("com.telnetro.ecal.EXTRA_START_TIME"))
                    {
                        // start time was passed in an intent
                        startTime = sourceIntent.getLongExtra("com.telnetro.ecal.EXTRA_START_TIME", defaultStartTime);
                        // Falls back to the preferred default duration when the intent carries no
                        // duration extra.
                        duration = sourceIntent.getIntExtra("com.telnetro.ecal.EXTRA_DURATION_MINUTES", duration);
                    } else
                    {
                        // no start given: one hour from now
                        startTime = System.currentTimeMillis() + 60 * 60 * 1000;
                    }
                } else
                {
                    // defaults
                    target.startMillis = System.currentTimeMillis() + 24 * 60 * 60 * 1000;

                    final boolean allDay = prefs.sharedPreferences.getBoolean(
                            "settings:newevents:newevent:defaultduration:isAllDay", false);
                    if (allDay)
                    {
                        target.endMillis = target.startMillis + 24 * 60 * 60 * 1000;
                    } else
                    {
                        target.endMillis = target.startMillis + 60 * 60 * 1000;
                    }
                    startTime = target.startMillis;
                    duration = prefs.getDefaultDurationMinutes();
                    target.allDay = allDay;
                }

                // Every path's start time is normalized by DateUtils2.normalizeTime, and the end
                // is then always start plus duration minutes. For example, 90 minutes adds
                // 5,400,000 ms; the 60000L literal keeps the multiplication in long arithmetic.
                Time normalizedStart = new Time();
                normalizedStart.set(startTime);
                DateUtils2.normalizeTime(normalizedStart);
                target.startMillis = normalizedStart.toMillis(false);
                target.endMillis = target.startMillis + duration * 60000L;

                target.calendarId = prefs.getDefaultCalendarId();
                // make sure the calendars name is initialized too!
                target.calendarName = CalendarRegistry.getCalendar(this, target.calendarId).calendarName;

                // Up to two reminders come from preferences. A value of -1 in either setting skips
                // that reminder, so the list can end up empty.
                int defaultReminder = prefs.getDefaultReminderMinutes();
                target.reminders = new ArrayList<Reminder>();
                if (defaultReminder != -1)
                {
                    Reminder reminder = new Reminder(defaultReminder);
                    target.reminders.add(reminder);
                }

                defaultReminder = prefs.getInt("settings:newevents:newevent:defaultreminder2", -1);
                if (defaultReminder != -1)
                {
                    Reminder reminder = new Reminder(defaultReminder);
                    target.reminders.add(reminder);
                }
            }
            // we're creating a new event
            showFragment = newEvent;
        }

        // True only for a freshly built new event. After recreation the FragmentManager already
        // holds the earlier fragments, and loaded events get theirs in onLoadFinished.
        if (showFragment)
        {
            EventStateFragment stateFragment = new EventStateFragment();
            stateFragment.setEvent(this.event);

            this.getFragmentManager().beginTransaction().add(stateFragment, "event_state").commitAllowingStateLoss();
            showMainFragment();
        }
    }

    @Override
    public Loader<EventModel> onCreateLoader(final int id, final Bundle args)
    {
        // Reads back the four values packed in onCreate; the id argument is not consulted.
        long eventInstanceId = args.getLong("eventInstanceId");
        long eventId = args.getLong("eventId");
        long startMillis = args.getLong("startMillis");
        long endMillis = args.getLong("endMillis");

        EventModelLoader loader = new EventModelLoader(this, eventId, eventInstanceId, startMillis, endMillis);
        return loader;
    }

    @Override
    public void onLoaderReset(final Loader<EventModel> loader)
    {
        // NOP
    }

    /**
     * Fragment last passed to updateActionBarFor; cancel notifies it before going back.
     */
    private EditorFragment currentFragment;

    /**
     * sets up the actionbar to show the done and cancel button
     */
    private void setupActionBar()
    {
        // The custom view is inflated with the action bar's themed context so it takes on the
        // bar's theme.
        LayoutInflater inflater = (LayoutInflater)this.getActionBar().getThemedContext()
                .getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);
        doneTextView = (TextView)view.findViewById(R.id.actionbar_done_tv);
        View done = view.findViewById(R.id.actionbar_done);
        done.setOnClickListener(new DoneClickListener(this));
        View cancel = view.findViewById(R.id.actionbar_cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        // Only the custom view is shown, and the title flag is cleared; logo, home and up are
        // switched off below.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                                         ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);
        getActionBar().setDisplayUseLogoEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        // The new view is animated in, and the options menu is rebuilt so the cancel item matches
        // the current back stack.
        view.startAnimation(scaleAnimation);
        invalidateOptionsMenu();
    }

    /**
     * navigates back to the previous back stack entry, or the parent activity if there is no such
     */
    final void goBack()
    {
        if (this.getFragmentManager().getBackStackEntryCount() > 0)
        {
            this.getFragmentManager().popBackStack();
        } else
        {
            this.finish();
        }
    }

    /**
     * Lets the current editor fragment react to cancel, then pops one back stack entry or finishes
     * the activity when the stack is empty.
     */
    final void cancel()
    {
        if (currentFragment != null)
        {
            currentFragment.onCancel();
        }
        this.goBack();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The done/cancel bar is rebuilt on every resume, replacing whatever custom view the bar
        // held before.
        setupActionBar();
    }

    /**
     * returns the original event as it was loaded
     */
    @Override
    public final EventModel getStateEvent()
    {
        // Throws NullPointerException while the event_state fragment is not yet added, for example
        // while an existing event is still loading.
        EventStateFragment stateFragment = (EventStateFragment)this.getFragmentManager().findFragmentByTag(
                "event_state");
        return stateFragment.originalEvent;
    }

    /**
     * returns the event model that's being edited
     */
    @Override
    public final EventModel getEvent()
    {
        return event;
    }

    /**
     * shows the fragment with animations
     */
    @Override
    public final <T extends Fragment & EditorFragment> void showFragment(final T fragment)
    {
        // Replaces the container content with the fragment, tagged by its simple class name, and
        // records the change on the back stack so goBack pops to the previous editor. The four
        // animators cover forward and backward transitions.
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.anim_fragment_forward_in, R.animator.anim_fragment_forward_out,
                R.animator.anim_fragment_backward_in, R.animator.anim_fragment_backward_out);
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * returns the current activity
     */
    @Override
    public final Activity getActivity()
    {
        return this;
    }

    @Override
    public void onAttachFragment(final Fragment fragment)
    {
        super.onAttachFragment(fragment);
    }

    @Override
    public final List<CalendarInfo> getCalendars()
    {
        // Has the same precondition as getStateEvent: the event_state fragment must already be
        // added.
        EventStateFragment stateFragment = (EventStateFragment)this.getFragmentManager().findFragmentByTag(
                "event_state");
        return stateFragment.calendars;
    }

    /**
     * update the actionbar to work for the given fragment
     */
    @Override
    public final void updateActionBarFor(final EditorFragment fragment)
    {
        // Remembers the fragment for cancel. The main fragment gets the done/cancel bar; any other
        // fragment gets a single done button wired to SaveClickListener, with home and title
        // hidden.
        this.currentFragment = fragment;
        if (fragment instanceof MainEventFragment)
        {
            this.setupActionBar();
        } else
        {
            final LayoutInflater inflater = (LayoutInflater)this.getActionBar().getThemedContext()
                    .getSystemService("layout_inflater");
            final View view = inflater.inflate(R.layout.actionbar_custom_view_done, null);

            final View doneView = view.findViewById(R.id.actionbar_done);
            doneView.setOnClickListener(new SaveClickListener(this));

            // show only the custom done view
            final ActionBar bar = this.getActionBar();
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                                  ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                                          | ActionBar.DISPLAY_SHOW_TITLE);
            bar.setCustomView(view);

            view.startAnimation(scaleAnimation);
            this.invalidateOptionsMenu();
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu. You should place your menu items in to menu.
     * return true for the menu to be displayed; if you return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // show cancel button if we're not on the root fragment
        boolean showCancel = this.getFragmentManager().getBackStackEntryCount() > 0;

        if (showCancel)
        {
            super.onCreateOptionsMenu(menu);
            MenuInflater inflater = this.getMenuInflater();
            inflater.inflate(R.menu.cancel, menu);
        }

        // Returning false keeps the menu hidden on the root screen, so the cancel item appears
        // only once a fragment has been pushed.
        return showCancel;
    }

    /**
     * This hook is called whenever an item in your options menu is selected. The default implementation simply returns
     * false to have the normal processing happen (calling the item's Runnable or sending a message to its Handler as
     * appropriate). You can use this method for any items for which you would like to do processing without those other
     * facilities.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean returnFlag;

        switch (item.getItemId())
        {
            // Cancel from the menu finishes the whole activity, instead of popping one fragment as
            // goBack does.
            case R.id.cancel:
                this.finish();
                returnFlag = true;
                break;

            default:
                returnFlag = super.onOptionsItemSelected(item);
                break;
        }

        return returnFlag;
    }

    private void showMainFragment()
    {
        // Adds MainEventFragment only when none tagged main exists, so repeated calls keep the
        // existing one. replace clears the container first, and commitAllowingStateLoss allows the
        // call from the loader callback.
        if (this.getFragmentManager().findFragmentByTag("main") == null)
        {
            MainEventFragment mainEventFragment = new MainEventFragment();
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, mainEventFragment, "main");
            transaction.commitAllowingStateLoss();
        }
    }
}
