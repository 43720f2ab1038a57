/*
 * Drives an event edit form: it binds the event returned by getEvent to the views, turns taps into
 * dialogs and picker fragments, writes each pick back into that event, and on saveChanges stores
 * it through the calendar content provider. startTime and endTime hold the picked wall-clock
 * values. setAllDay, applyTag, updateStartTime and updateEndTime change them and then copy them
 * into event.dtStart and event.dtEnd as milliseconds. refreshView binds a loaded event and
 * reattaches this fragment as listener to dialogs that survived recreation, looking them up by
 * fragment tag. saveChanges picks one of three provider batches: insert for a new event, an
 * exception for one instance of a repeating event, or an update of changed columns.
 * TimeZoneUnawareTime keeps date and time as separate fields and converts them to and from
 * milliseconds through one shared Time object.
 */
package com.telnetro.ecal.eventeditor;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.android.datetimepicker.time.TimePickerDialog;
import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.EditableCalendarEvent.Reminder;
import com.telnetro.ecal.ObservableScrollView;
import com.telnetro.ecal.R;
import com.telnetro.ecal.UserPreferences;
import com.telnetro.ecal.UserPreferencesProvider;
import com.telnetro.ecal.account.AccountActivity;
import com.telnetro.ecal.upload.AttachmentUploadTask;
import com.telnetro.ecal.upload.AttachmentUploader;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.choices.ColorPalette;
import com.telnetro.ecal.util.choices.ReminderOptions;
import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.util.icons.CalendarRepository;
import com.telnetro.ecal.util.models.Attachment;
import com.telnetro.ecal.util.models.ChoiceItem;
import com.telnetro.ecal.util.models.StringIntPair;
import com.telnetro.recurrencepicker.OnRecurrenceSetListener;
import com.telnetro.recurrencepicker.RecurrencePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public final class EventEditorFragment extends BaseEventEditorFragment
        implements View.OnClickListener, ReminderSelectionListener, NotificationTypeListener, OnRecurrenceSetListener {

    private static final String TAG = "EventEditorFragment";

    /**
     * Bundle keys for transient form state: onSaveInstanceState writes them and onCreate and
     * populateViewFields read them back, so both sides must use the same keys, as they do with the
     * literal "picking_date_time_for_id".
     */
    private static final String SAVED_STATE_SCROLL_POSITION = "scrollPosition";

    private static final String SAVE_STATE_RETAINED_START_HOUR = "retained_start_hour";

    private static final String SAVE_STATE_RETAINED_START_MINUTE = "retained_start_mins";

    /**
     * Read again on each refreshView; its isLoggedIn result decides whether attachments and travel
     * time can be used or show the unlock rows instead.
     */
    private UserPreferences accountInfo;

    /**
     * Built in onAttach because it needs the activity, and attached to titleEdit in
     * populateViewFields, so onAttach must run before the view is created.
     */
    TextWatcher titleWatcher;

    ObservableScrollView scrollView;

    private EditText titleEdit;

    private AutoCompleteTextView locationEdit;

    private TextView dateFromView;

    TextView dateToView;

    TextView timeFromView;

    TextView timeToView;

    private EditText notesEdit;

    private TextView travelTimeButton;

    private TextView agendaView;

    private TextView inviteesView;

    private TextView inviteesTextView;

    private TextView reminder1View;

    private TextView reminderType1View;

    private TextView reminder2View;

    private TextView reminderType2View;

    private Switch allDaySwitch;

    private TextView colorValueView;

    TextView availabilityValueView;

    private TextView availabilityLabelView;

    TextView privacyView;

    private TextView privacyLabelView;

    private TextView attachmentsView;

    private TextView recurrenceView;

    private TextView recurrenceTextView;

    private TextView tagView;

    private View travelTimeActions;

    private View unlockTravelTimeView;

    private View unlockAttachmentsView;

    private int savedScrollPosition;

    View titleLocationGroup;

    private int eventColor;

    View actionBarShadow;

    /**
     * Static, so one value is shared by every instance of this fragment; -1 means no saved offset.
     * refreshView applies any other value to the action bar shadow and onDestroy resets it to -1.
     */
    static int savedTranslationY = -1;

    /**
     * Saved and restored under "picking_date_time_for_id" so the same date or time picker target
     * survives recreation.
     */
    int pendingPickerEventId;

    private TimePickerDialog.OnTimeSetListener travelTimeSetListener =
            new TimeSetListener(this);

    private ReminderOptions reminderOptions;

    /**
     * Zone id for timed events; refreshView sets it to null when the original event is all-day. A
     * null value makes TimeZoneUnawareTime.toMillis use the device default zone for timed values.
     */
    String timeZone;

    boolean dirtyFlag;

    EditableCalendarEvent event;

    // to keep track of the time the user selected when he enabled allDay
    private int retainedStartHour;

    private int retainedStartMins;

    /**
     * Working copy of the event's availability: updateAvailability loads it from the event, the
     * availability dialog may change it, and applyFormToEvent copies it back.
     */
    int availability = CalendarContract.Events.AVAILABILITY_BUSY;

    /**
     * Filled in populateViewFields; showAgendaPicker offers only the editable entries of this
     * list.
     */
    private List<ApiCacheEntry> calendars;

    // the structs that hold the time the user has picked, to set in the event.
    TimeZoneUnawareTime startTime = new TimeZoneUnawareTime();

    TimeZoneUnawareTime endTime = new TimeZoneUnawareTime();

    /**
     * Despite its name, updateEndTime uses it as a scratch copy of the end time before the end is
     * changed.
     */
    TimeZoneUnawareTime originalStartTime = new TimeZoneUnawareTime();

    Time now = TimeProviderHolder.provider.getCurrentTime();

    TimePickerDialog.OnTimeSetListener timeSetListener =
            new EventEditorTimeSetListener(this);

    // to keep track of the date the user selected
    com.android.datetimepicker.date.DatePickerDialog.OnDateSetListener dateSetListener =
            new DateSetListener(this);

    /**
     * Filled once in populateViewFields; refreshView looks up the event's tag in it and
     * showTagMenu turns each entry into a menu item.
     */
    List<EventTag> tags = new ArrayList<>();

    // true while refreshView shows the stored tag and title, so no tag's time rules are applied
    // again
    private boolean restoringTag;

    /**
     * Passes the color through the arguments bundle; onCreate reads "color" back with
     * getArguments(), so the fragment must be created through this factory, or at least with such
     * arguments.
     */
    public static Fragment newInstance(int color) {
        Fragment fragment = new EventEditorFragment();
        Bundle args = new Bundle();
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the title watcher here because it needs the activity; it is attached to titleEdit
     * later, in populateViewFields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        titleWatcher = new TagMatchingWatcher(this, activity);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Only a recreated fragment restores picker and retained start time; on first creation
        // they keep their zero defaults.
        if (savedInstance != null) {
            // restore which date/time picker was open
            pendingPickerEventId = savedInstance.getInt("picking_date_time_for_id");
            // restore the hour and min, because for allDay the start time might change, but
            // the user wants to retain the hour in case he disables allDay again.
            retainedStartHour = savedInstance.getInt(SAVE_STATE_RETAINED_START_HOUR);
            retainedStartMins = savedInstance.getInt(SAVE_STATE_RETAINED_START_MINUTE);
        }
        // eventColor is used only as the first background of the title area; updateColor later
        // replaces it with the event or calendar color.
        eventColor = getArguments().getInt("color");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_event_editor, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        populateViewFields(view, savedInstance);
    }

    /**
     * Looks up all form views and wires their listeners, then restores the scroll offset. The
     * scroll listener is attached after setScrollY, so restoring the offset happens before the
     * listener is installed. findViewOf works here because getView() already returns the inflated
     * view by the time onViewCreated runs.
     */
    private void populateViewFields(View view, Bundle savedInstance) {
        final Activity activity = getActivity();

        // animate layout changes of the edit form
        final ViewGroup layout = (ViewGroup) view.findViewById(R.id.edit_layout);
        // A LayoutTransition animates rows that appear or disappear, such as the second reminder
        // row or the time fields when all-day changes.
        layout.setLayoutTransition(new LayoutTransition());

        // Get the calendars
        calendars = CalendarRepository.getCalendars(activity);

        // look up the views
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollview);
        titleEdit = (EditText) view.findViewById(R.id.eventTitle);
        locationEdit = (AutoCompleteTextView) view.findViewById(R.id.eventLocation);
        dateFromView = (TextView) view.findViewById(R.id.eventDateFrom);
        timeFromView = (TextView) view.findViewById(R.id.eventTimeFrom);

        dateToView = (TextView) view.findViewById(R.id.eventDateTo);
        timeToView = (TextView) view.findViewById(R.id.eventTimeTo);
        notesEdit = (EditText) view.findViewById(R.id.eventNotes);
        agendaView = (TextView) view.findViewById(R.id.eventInput_agenda);
        inviteesView = (TextView) view.findViewById(R.id.eventInput_invitees);
        inviteesTextView = (TextView) view.findViewById(R.id.eventInput_inviteesTextView);
        reminder1View = (TextView) view.findViewById(R.id.eventInput_reminder1);
        reminderType1View = (TextView) view.findViewById(R.id.reminder_type1);
        reminder2View = (TextView) view.findViewById(R.id.eventInput_reminder2);
        reminderType2View = (TextView) view.findViewById(R.id.reminder_type2);
        allDaySwitch = (Switch) view.findViewById(R.id.alldaySwitched);
        colorValueView = (TextView) view.findViewById(R.id.eventInput_colorValueTextView);

        travelTimeButton = (TextView) view.findViewById(R.id.eventTravelTimeButton);
        travelTimeActions = view.findViewById(R.id.travel_time_actions_container);
        unlockAttachmentsView = view.findViewById(R.id.event_unlock_attachments);

        unlockTravelTimeView = view.findViewById(R.id.event_unlock_traveltime);
        availabilityValueView = (TextView) view.findViewById(R.id.eventInput_availabilityValue);
        availabilityLabelView = (TextView) view.findViewById(R.id.evenInput_availability);

        privacyView = (TextView) view.findViewById(R.id.eventInput_privacyInput);
        privacyLabelView = (TextView) view.findViewById(R.id.eventInput_privacyLabel);

        attachmentsView = (TextView) findViewOf(R.id.eventInput_attachments);
        recurrenceView = (TextView) findViewOf(R.id.eventInput_recurrence);
        recurrenceTextView = (TextView) findViewOf(R.id.eventInput_recurrenceTextView);

        tagView = (TextView) findViewOf(R.id.event_tag);
        // The tag list must be filled before refreshView looks up the event's tag and before
        // showTagMenu builds the menu.
        EventTagHelper.populateTags(activity, tags);
        // Tag icons are text glyphs, and applyTag writes them into tagView, so the view needs this
        // asset font to draw them.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "wave.ttf");
        tagView.setTypeface(font);

        titleLocationGroup = findViewOf(R.id.inputTitleLocationGroup);
        actionBarShadow = findViewOf(R.id.ab_shadow);

        // wire the listeners
        attachmentsView.setOnClickListener(this);
        unlockAttachmentsView.setOnClickListener(this);
        travelTimeButton.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        agendaView.setOnClickListener(this);
        inviteesView.setOnClickListener(this);
        recurrenceView.setOnClickListener(this);

        reminder1View.setOnClickListener(this);
        reminderType1View.setOnClickListener(this);
        reminder2View.setOnClickListener(this);
        reminderType2View.setOnClickListener(this);
        colorValueView.setOnClickListener(this);
        availabilityValueView.setOnClickListener(this);
        unlockTravelTimeView.setOnClickListener(this);

        // The all-day switch and the four date and time fields use separate listener objects;
        // every other view goes through onClick below.
        allDaySwitch.setOnCheckedChangeListener(new CheckedChangeListener(this));

        DateTimeClickListener dateTimeClickListener = new DateTimeClickListener(this);
        dateFromView.setOnClickListener(dateTimeClickListener);
        dateToView.setOnClickListener(dateTimeClickListener);
        timeToView.setOnClickListener(dateTimeClickListener);
        timeFromView.setOnClickListener(dateTimeClickListener);

        tagView.setOnClickListener(this);

        reminderOptions = new ReminderOptions(activity);

        // Restores the saved offset both into the field and into the scroll view, so
        // onSaveInstanceState can still report it if the scroll view is gone.
        if (savedInstance != null) {
            savedScrollPosition = savedInstance.getInt(SAVED_STATE_SCROLL_POSITION);
            scrollView.setScrollY(savedScrollPosition);
        }

        scrollView.setOnScrollListener(new ScrollOffsetListener(this));

        titleLocationGroup.setBackgroundColor(eventColor);

        locationEdit.addTextChangedListener(new AddressSuggester(this, locationEdit));
        // Added last, after every view is found, because the watcher reacts to title edits and may
        // apply a tag.
        titleEdit.addTextChangedListener(titleWatcher);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the scroll position and copy title and location to the event
        outState.putInt(SAVED_STATE_SCROLL_POSITION, scrollView == null
                ? savedScrollPosition : scrollView.getScrollY());
        // Copies the current text into the event as well, so the typed title and location are kept
        // in the event when the fragment is recreated.
        if (titleEdit != null) {
            event.title = String.valueOf(titleEdit.getText());
        }
        if (locationEdit != null) {
            event.location = String.valueOf(locationEdit.getText());
        }
        // we want to resume in the same state as we were previously, so save the following
        // state that is transient:
        outState.putInt("picking_date_time_for_id", pendingPickerEventId);
        outState.putInt(SAVE_STATE_RETAINED_START_HOUR, retainedStartHour);
        outState.putInt(SAVE_STATE_RETAINED_START_MINUTE, retainedStartMins);
    }

    /**
     * Writes the form into the event on each pause, so text typed in this session is in the event
     * even if saveChanges is never called.
     */
    @Override
    public void onPause() {
        super.onPause();
        EditableCalendarEvent e = getEvent();
        applyFormToEvent(e);
    }
    
    /**
     * Copies the text fields and the availability choice into the given event. An empty title or
     * location becomes null, while notes are always stored as a string, empty or not.
     */
    private void applyFormToEvent(EditableCalendarEvent e) {
        String title = String.valueOf(titleEdit.getText());
        e.title = TextUtils.isEmpty(title) ? null : title;

        String location = String.valueOf(locationEdit.getText());
        e.location = TextUtils.isEmpty(location) ? null : location;
        e.notes = String.valueOf(notesEdit.getText());
        e.availability = availability;
    }
    
    /**
     * Keeps the switch, the event and the time fields in step when all-day is turned on or off.
     * Event data change only when event.allDay really flips, so calling it with the current value
     * only refreshes the view state.
     */
    final void setAllDay(boolean allDay) {
        // The check avoids calling setChecked with an unchanged value.
        if (allDaySwitch.isChecked() != allDay) {
            allDaySwitch.setChecked(allDay);
        }

        if (event != null && event.allDay != allDay) {
            // the default reminders change
            event.allDay = allDay;
            // Both reminder slots get the default offset for the new mode, clamped to zero when
            // the default is negative; a list with no reminders is left empty.
            StringIntPair reminder = reminderOptions.getDefaultReminder(event.allDay);

            List<EditableCalendarEvent.Reminder> reminders = event.reminders;
            if (!reminders.isEmpty()) {
                EditableCalendarEvent.Reminder first = reminders.get(0);
                first.minutes = reminder.count;
                if (first.minutes < 0) {
                    first.minutes = 0;
                }
            }

            // Only the first two reminders are touched because the form shows at most two.
            if (reminders.size() > 1) {
                EditableCalendarEvent.Reminder second = reminders.get(1);
                second.minutes = reminder.count;
                if (second.minutes < 0) {
                    second.minutes = 0;
                }
            }
            updateReminderViews();

            // Turning all-day on keeps the picked start hour and minute in retainedStartHour and
            // retainedStartMins so they can be restored when it is turned off again.
            if (allDay) {//changed from false to true
                retainedStartMins = startTime.minute;
                retainedStartHour = startTime.hour;
                // zero out the time, except for the date
                startTime.setDate(startTime.monthDay, startTime.month, startTime.year);
                // set the end time + 1day if the end time of the event was before the start time
                endTime.setDate(endTime.monthDay, endTime.month, endTime.year);
                // All-day ends are exclusive, so an end on or before the start day becomes the
                // next day; example: start 10 May and end 10 May gives an end of 11 May, one whole
                // day.
                if (endTime.equals(startTime) || endTime.isBefore(startTime)) {
                    endTime.setJulianDay(startTime.getJulianDay() + 1);
                }
                // All-day events are stored as UTC midnights with the zone id "UTC", matching how
                // TimeZoneUnawareTime.toMillis converts all-day values.
                event.dtStart = startTime.toMillis("UTC");
                event.dtEnd = endTime.toMillis("UTC");
                event.timezone = "UTC";

            } else { //changed from true to false

                // Restores the retained clock time on the start date, and a time one hour later on
                // the end date.
                startTime.setDateTime(retainedStartMins, retainedStartHour, startTime.monthDay, startTime.month, startTime.year);
                endTime.setDateTime(retainedStartMins, retainedStartHour + 1, endTime.monthDay, endTime.month, endTime.year);
                // move the end date one day back, then make sure it is after the start time
                endTime.setJulianDay(endTime.getJulianDay() - 1);
                // setJulianDay keeps only the date and marks the value all-day, so the time is
                // written again afterwards; example: all-day 10 to 11 May with 14:30 retained
                // gives 10 May 14:30 to 10 May 15:30.
                endTime.setDateTime(retainedStartMins, retainedStartHour + 1, endTime.monthDay, endTime.month, endTime.year);
                // If stepping back one day puts the end on or before the start, the end moves to
                // the day after the start at the same clock time.
                if (endTime.equals(startTime) || endTime.isBefore(startTime)) {
                    endTime.setJulianDay(startTime.getJulianDay() + 1);
                    endTime.setDateTime(retainedStartMins, retainedStartHour + 1, endTime.monthDay, endTime.month, endTime.year);
                }

                // Update timezone
                if (timeZone != null) {
                    // A timed event takes the zone saved from the original event, or the device
                    // default zone when that is null.
                    event.timezone = timeZone;
                } else {
                    event.timezone = TimeZone.getDefault().getID();
                }

                // Both conversions pass the possibly null timeZone field; toMillis then falls back
                // to the default zone for timed values.
                event.dtStart = startTime.toMillis(timeZone);
                event.dtEnd = endTime.toMillis(timeZone);
            }
        }

        // Time fields and travel time only apply to timed events, so they are hidden or disabled
        // while all-day is on.
        if (!allDay) {
            travelTimeActions.setEnabled(true);
            travelTimeButton.setEnabled(true);
            timeToView.setVisibility(View.VISIBLE);
            timeFromView.setVisibility(View.VISIBLE);
        } else {
            travelTimeActions.setEnabled(false);
            travelTimeButton.setEnabled(false);
            timeToView.setVisibility(View.GONE);
            timeFromView.setVisibility(View.GONE);
        }
        updateDateTimeViews();
    }

    /**
     * Utility function to find view by ID
     */
    private View findViewOf(int id) {
        return getView().findViewById(id);
    }

    /**
     * Writes the event's formatted start and end into the date and time views and syncs the switch
     * with event.allDay. For all-day events the time views are hidden and not filled.
     */
    private void updateDateTimeViews() {
        if (event != null) {
            allDaySwitch.setChecked(event.allDay);
            Context c = getHostContext();
            String formatted = EventUtils.formatEventStart(c, event);
            dateFromView.setText(formatted);
            if (!event.allDay) {
                timeFromView.setText(EventUtils.formatStartTime(c, event));
            }
            formatted = EventUtils.formatEndDateAllDay(c, event);
            dateToView.setText(formatted);
            if (!event.allDay) {
                timeToView.setText(EventUtils.formatEndTime(c, event));
            } else {
                timeToView.setVisibility(View.GONE);
                timeFromView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One listener for all plain form views; each view id opens its picker, dialog or
     * sub-fragment, and any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reminder_type1:
                List<EditableCalendarEvent.Reminder> reminders =
                        event.reminders;
                // With no reminder in a slot, Integer.MIN_VALUE is passed as the current choice,
                // which getNotificationLabel also treats as no reminder.
                if (reminders.isEmpty()) {
                    showAlertTypePicker(0, Integer.MIN_VALUE);
                } else {
                    showAlertTypePicker(0, reminders.get(0).method);
                }
                break;
            case R.id.reminder_type2:
                reminders = event.reminders;
                if (reminders.size() < 2) {
                    showAlertTypePicker(1, Integer.MIN_VALUE);
                } else {
                    showAlertTypePicker(1, reminders.get(1).method);
                }
                break;
            case R.id.eventInput_reminder1:
                showReminderPicker(0);
                break;
            case R.id.eventInput_reminder2:
                showReminderPicker(1);
                break;
            case R.id.eventInput_recurrence: {
                // The dialog starts from the event's current start, zone and rule; the chosen rule
                // returns through onRecurrenceSet.
                RecurrencePickerDialog recurrenceTimePickerDialog =
                        RecurrencePickerDialog.newInstance(event.dtStart, event.timezone, event.rrule);
                // Set directly on the dialog; refreshView sets it again after the dialog is
                // recreated.
                recurrenceTimePickerDialog.listener = this;
                recurrenceTimePickerDialog.show(getFragmentManager(),
                        "recurrence_dialog");
                break;
            }
            case R.id.eventInput_attachments:
                AttachmentsFragment attachmentsFragment = new AttachmentsFragment();
                showFragment(attachmentsFragment);
                break;
            case R.id.eventInput_invitees:
                InviteesFragment f = new InviteesFragment();
                showFragment(f);
                break;
            case R.id.eventInput_agenda:
                showAgendaPicker();
                break;
            case R.id.eventTravelTimeButton:
                showTravelTimePicker(false);
                break;
            case R.id.eventInput_colorValueTextView:
                ColorPickerFragment colorPicker = new ColorPickerFragment();
                showFragment(colorPicker);
                break;
            case R.id.eventInput_availabilityValue: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext());
                builder.setTitle(R.string.event_availability);

                // The dialog lists only the availability values allowed by the event's calendar;
                // if that calendar cannot be found, no dialog is shown.
                ApiCacheEntry calEntry = CalendarRepository.findCalendar(getHostContext(), event.calendarId);
                if (calEntry != null) {

                    int[] availabilityValues = calEntry.allowedAvailability;
                    String[] availabilityLabels = new String[availabilityValues.length];
                    int checked = -1;
                    for (int i = 0; i < availabilityValues.length; i++) {
                        int aValue = availabilityValues[i];
                        // checked is the list index of the current availability; example: allowed
                        // values FREE and BUSY with availability BUSY gives checked 1.
                        if (aValue == availability) {
                            checked = i;
                        }
                        switch (aValue) {
                            case CalendarContract.Events.AVAILABILITY_FREE:
                                availabilityLabels[i] = getString(R.string.event_free);
                                break;
                            case CalendarContract.Events.AVAILABILITY_BUSY:
                                availabilityLabels[i] = getString(R.string.event_busy);
                                break;
                            case CalendarContract.Events.AVAILABILITY_TENTATIVE:
                                availabilityLabels[i] = getString(R.string.event_tentative);
                                break;
                        }
                    }
                    // When the current value is not allowed, the availability field is set to the
                    // first allowed value at once, before the user confirms.
                    if (checked == -1) {
                        // default to the first value available
                        checked = 0;
                        availability = calEntry.allowedAvailability[0];
                    }
                    builder.setSingleChoiceItems(availabilityLabels, checked, null);
                    // The list itself has no listener, so the choice is read when OK is pressed,
                    // by a listener that gets the calendar entry to map the index back to a value.
                    builder.setPositiveButton(R.string.ok, new BusyStatusChoiceListener(this, calEntry));
                    builder.create().show();

                }
                break;
            }
            case R.id.eventInput_privacyInput: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext());
                builder.setTitle(R.string.event_privacy);
                // accessLevel is used directly as the index into the event_privacy array, so it
                // must lie within that array's range.
                int checked = event.accessLevel;

                builder.setSingleChoiceItems(getResources().getStringArray(R.array.event_privacy), checked, null);
                builder.setPositiveButton(R.string.ok, new PrivacyChoiceListener(this));
                builder.create().show();
                break;
            }
            case R.id.event_unlock_attachments:
                /* fall through */
            case R.id.event_unlock_traveltime: {
                // Both unlock rows open the account screen; refreshView hides these rows once
                // isLoggedIn returns true.
                Intent intent = new Intent(getHostContext(), AccountActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.event_tag:
                showTagMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the second reminder row only when a first reminder exists, so a second reminder can
     * only be added after the first. A row without a reminder shows the no-reminder label and its
     * value view stops taking clicks.
     */
    private void updateReminderViews() {
        List<EditableCalendarEvent.Reminder> reminders = event.reminders;
        boolean hasReminders = !reminders.isEmpty();
        if (hasReminders) {
            bindReminder(reminders.get(0), reminderType1View, reminder1View);
            reminder1View.setOnClickListener(this);

            reminderType2View.setVisibility(View.VISIBLE);
            reminder2View.setVisibility(View.VISIBLE);
        } else {
            bindReminder(null, reminderType1View, reminder1View);
            reminderType2View.setVisibility(View.GONE);
            reminder2View.setVisibility(View.GONE);
            reminder1View.setOnClickListener(null);
        }
        boolean hasTwoReminders = reminders.size() > 1;
        if (hasTwoReminders) {
            bindReminder(reminders.get(1), reminderType2View, reminder2View);
            reminder2View.setOnClickListener(this);
        } else {
            bindReminder(null, reminderType2View, reminder2View);
            reminder2View.setOnClickListener(null);
        }
    }

    /**
     * Fills one reminder row; a null reminder shows the option that findReminder returns for -1
     * and the no-reminder type label.
     */
    private void bindReminder(EditableCalendarEvent.Reminder r, TextView type, TextView value) {
        if (r == null) {
            StringIntPair option = reminderOptions.findReminder(-1L, event.allDay);
            String label = option.name;
            value.setText(label);
            type.setText(getNotificationLabel(Integer.MIN_VALUE));
        } else {
            int minutes = r.minutes;
            StringIntPair option = reminderOptions.findReminder(minutes, event.allDay);
            Resources res = getResources();
            // Offsets that match no predefined option are shown as a plural count of minutes;
            // example: 37 gives the nr_of_minutes text for 37.
            String label = option == null
                    ? res.getQuantityString(R.plurals.nr_of_minutes, minutes, new Object[]{minutes})
                    : option.name;

            value.setText(label);
            type.setText(getNotificationLabel(r.method));
        }
    }

    /**
     * Maps a reminder method to an index in the notification_type array: 1 for alert or default, 2
     * for email, and 0 for anything else, including Integer.MIN_VALUE. The array must therefore
     * hold at least three entries.
     */
    private String getNotificationLabel(int type) {
        String notificationType;
        int res;
        switch (type) {
            case CalendarContract.Reminders.METHOD_ALERT:
            case CalendarContract.Reminders.METHOD_DEFAULT:
                res = 1;
                break;
            case CalendarContract.Reminders.METHOD_EMAIL:
                res = 2;
                break;
            default:
                res = 0;
        }
        notificationType = getResources()
                .getStringArray(R.array.notification_type)[res];
        return notificationType;
    }

    /**
     * Binds the loaded event to the form.
     */
    @Override
    protected final void refreshView() {
        // Restores the shadow offset kept in the static savedTranslationY across recreation.
        if (savedTranslationY != -1) {
            actionBarShadow.setTranslationY(savedTranslationY);
        }
        scrollView.requestLayout();
        scrollView.computeScroll();
        // The event is read again here, so every later step in this method and in the handlers
        // works on the current loaded event.
        event = getEvent();
        EditableCalendarEvent original = getOriginalEvent();
        if (original != null) {
            // An all-day original leaves timeZone null, so timed values turned from it use the
            // device default zone.
            timeZone = original.allDay ? null : original.timezone;
        }
        accountInfo = UserPreferencesProvider.getInstance(getHostContext());
        // Without a login, attachments are disabled, travel time is hidden and the two unlock rows
        // are shown.
        boolean premium = accountInfo.isLoggedIn();
        int unlockVisibility;
        if (premium) {
            unlockVisibility = View.GONE;
        } else {
            unlockVisibility = View.VISIBLE;
        }
        unlockAttachmentsView.setVisibility(unlockVisibility);
        unlockTravelTimeView.setVisibility(unlockVisibility);
        attachmentsView.setEnabled(premium);
        travelTimeButton.setVisibility(!premium ? View.GONE : View.VISIBLE);
        // The time structs are filled from the stored milliseconds before setAllDay and applyTag
        // read or change them.
        startTime.setFromMillis(event.dtStart, event.allDay, event.timezone);
        endTime.setFromMillis(event.dtEnd, event.allDay, event.timezone);
        boolean copyMode = isCopyMode();
        // Recurrence cannot be edited for a single exception or when a repeating event is copied;
        // this reads as (recurring and copy mode) or exception.
        if (event.isRecurring() && copyMode || event.isException()) {
            recurrenceTextView.setVisibility(View.GONE);
            recurrenceView.setVisibility(View.GONE);
        }
        if (event != null) {
            selectCalendar(event.calendarId);
            updateReminderViews();
            setAllDay(event.allDay);
            // setText on the title triggers the title watcher, so restoringTag stays true across
            // both calls; this stops applyTag from moving the stored times while the saved tag is
            // shown again.
            restoringTag = true;
            applyTag(EventTagHelper.findTagById(tags, event.tagId));
            titleEdit.setText(event.title);
            restoringTag = false;
            locationEdit.setText(event.location);
            notesEdit.setText(event.notes);
            updateTravelTimeText();
            updateDateTimeViews();
            updateAvailability();
        }
        selectCalendar(event.calendarId);
        // Shows the count of attachments with a plural label, or the none text when there are no
        // attachments.
        int attachmentCount = getAttachments().size();
        String attachmentsLabel = attachmentCount > 0
                ? getResources().getQuantityString(R.plurals.nr_of_files, attachmentCount, Integer.valueOf(attachmentCount))
                : getString(R.string.none);
        attachmentsView.setText(attachmentsLabel);
        // The invitee row shows only the number of attendees, or the none text for zero.
        int attendeeCount = event.attendees.size();
        if (attendeeCount > 0) {
            inviteesView.setText(String.valueOf(attendeeCount));
        } else {
            inviteesView.setText(getString(R.string.none));
        }
        updateRecurrenceText();
        updateColor(event.color);
        notesEdit.setText(event.notes);
        int privacy = event.accessLevel;
        privacyView.setText(getResources().getStringArray(R.array.event_privacy)[privacy]);

        // reattach this fragment to dialogs that survived a configuration change
        RecurrencePickerDialog recurrenceDialog = (RecurrencePickerDialog) getFragmentManager()
                .findFragmentByTag("recurrence_dialog");
        // A dialog recreated by the fragment manager comes back without a listener, so each one
        // found under its tag gets this fragment again.
        if (recurrenceDialog != null) {
            recurrenceDialog.listener = this;
        }
        ReminderDialogFragment reminderPicker =
                (ReminderDialogFragment) getFragmentManager().findFragmentByTag("reminderpicker");
        if (reminderPicker != null) {
            reminderPicker.listener = this;
        }
        NotificationTypeDialogFragment alertTypePicker =
                (NotificationTypeDialogFragment) getFragmentManager().findFragmentByTag("alertTypePicker");
        if (alertTypePicker != null) {
            alertTypePicker.listener = this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared shadow offset so a later editor does not start with this one's value.
        savedTranslationY = -1;
    }

    /**
     * Applies the form fields to the event and stores it.
     */
    @Override
    public void saveChanges() {
        // Writes the form into the event and stores it. Pending attachments start an upload, and
        // the event is then inserted, saved as an exception of one instance, or updated, depending
        // on the mode.
        Context context = getHostContext();
        View view = getView();
        if (view != null) {
            // hide the soft keyboard if keyboard is visible
            IBinder windowToken = view.getWindowToken();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
        // Read before any change to the event, since it decides between insert and update.
        boolean createMode = isNewOrEditMode();
        EditableCalendarEvent event = this.event;
        applyFormToEvent(event);

        List<Attachment> attachments = getAttachments();
        int attachmentCount = attachments == null ? 0 : attachments.size();
        // Each attachment becomes one string: upload details while pending, otherwise its remote
        // URI; example: one sent file and one pending file give a URI and an upload detail string.
        String[] uploadDetails = new String[attachmentCount];
        for (int i = 0; i < attachmentCount; i++) {
            Attachment attachment = attachments.get(i);
            String url = attachment.isPending()
                    ? Attachment.getUploadDetails(attachment)
                    : attachment.remoteUri.toString();
            uploadDetails[i] = url;
        }
        event.attachmentUrls = uploadDetails;
        // Travel time does not apply to all-day events, so it is cleared before the description is
        // built.
        if (this.event.allDay) {
            event.travelTime = 0;
        }
        // The description is rebuilt from notes, travel time, attachment strings and tag id, so
        // every one of these must be final before this call.
        event.description = EventUtils.buildDescription(getHostContext(), event.notes, event.travelTime,
                event.attachmentUrls, event.tagId);

        if (this.event.hasAttachments()) {
            List<Attachment> unsavedAttachments = getAttachments();
            Context appContext = getHostContext().getApplicationContext();
            int count = unsavedAttachments == null ? 0 : unsavedAttachments.size();
            boolean hasPending = false;
            for (int i = 0; i < count; i++) {
                if (unsavedAttachments.get(i).isPending()) {
                    hasPending = true;
                    break;
                }
            }
            // An upload starts only when at least one attachment is still pending; it runs on the
            // uploader's executor and reports through AttachmentUploadListener.
            if (hasPending) {
                // The upload task must be started from the main thread; on any other thread the
                // save stops here with an exception.
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    throw new IllegalThreadStateException("This method can only be called on the applications main thread");
                }
                if (appContext == null) {
                    throw new IllegalArgumentException("This method can only be called on the applications main thread");
                }
                // The uploader is created once, on first use, with the application context, so it
                // does not hold this activity.
                if (AttachmentUploader.instance == null) {
                    AttachmentUploader.instance = new AttachmentUploader(appContext);
                }
                AttachmentUploader uploader = AttachmentUploader.instance;
                String email = UserPreferencesProvider.getInstance(appContext).getString("user_email_address");
                AttachmentUploadListener uploadListener = new AttachmentUploadListener(this);
                AttachmentUploadTask task = new AttachmentUploadTask(uploader.api, email, uploadListener);
                // All attachments, pending or not, are handed to the task.
                Attachment[] pending = unsavedAttachments.toArray(new Attachment[unsavedAttachments.size()]);
                task.executeOnExecutor(uploader.executor, pending);
            }
        }

        // The calendar provider keeps repeating events with a DURATION instead of a DTEND, so the
        // span is turned into a duration and dtEnd is cleared; example: 10:00 to 11:00 gives the
        // ISO duration of one hour.
        if (this.event.isRecurring()) {
            EditableCalendarEvent recurring = this.event;
            recurring.duration = EventUtils.toIsoDuration(recurring.dtStart, recurring.dtEnd);
            recurring.dtEnd = 0L;
        }

        // New events let guests modify them only when there is at least one attendee.
        if (createMode) {
            if (this.event.attendees.size() > 0) {
                this.event.guestsCanModify = 1;
            } else {
                this.event.guestsCanModify = 0;
            }

            ArrayList<ContentProviderOperation> result = new ArrayList<>();
            ContentValues eventValues = EditableCalendarEvent.toEventValues(this.event);
            ContentValues[] reminderValues = EditableCalendarEvent.toReminderValues(this.event);
            ContentValues[] attendeeValues = EditableCalendarEvent.toAttendeeValues(this.event);
            // The batch is built with the event insert first; saveResult[0] is read below as that
            // insert's result.
            EventUtils.addInsertOperations(
                    result,
                    eventValues,
                    reminderValues,
                    attendeeValues
            );

            ContentResolver resolver = context.getContentResolver();
            ContentProviderResult[] saveResult;
            // A failed batch is logged and leaves saveResult null, so the host stays open and the
            // form keeps its input.
            try {
                saveResult = resolver.applyBatch(CalendarContract.AUTHORITY, result);
            } catch (RemoteException | OperationApplicationException e) {
                Log.e(TAG, "error saving new event", e);
                saveResult = null;
            }
            if (saveResult != null) {
                closeHost();
                //saved, move to the date to show it

                long eventId = ContentUris.parseId(saveResult[0].uri);
                // The parsed id and the Julian day of the start go out in a local broadcast so a
                // listener can move to the new event's date.
                Intent result1 = new Intent("com.telnetro.ecal.ACTION_FOCUS_EVENT");
                result1.putExtra("com.telnetro.ecal.EXTRA_JULIAN_DAY",
                        TimeProviderHolder.provider.getJulianDayOfMillis(this.event.dtStart));
                result1.putExtra("com.telnetro.ecal.EXTRA_EVENT_ID", eventId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(result1);
            }
        } else {
            // Copy mode on a repeating event here means saving one instance as an exception,
            // unless the event already is one.
            boolean creatingExceptionFromRepeatingEvent = this.event.isRecurring() && isCopyMode();
            if (creatingExceptionFromRepeatingEvent && !this.event.isException()) {
                EditableCalendarEvent original = getOriginalEvent();
                if (original == null) {
                    Log.wtf(TAG, "original event was null in edit flow");
                    return;
                }
                ContentValues changes = EditableCalendarEvent.getChangedValues(original, this.event);
                // With no changed column there is nothing to write and the method returns before
                // closeHost, so the editor stays open.
                if (changes.size() == 0) {
                    return;
                }
                // The exception is built from the full event values, not only the changed ones.
                ContentValues exception = EditableCalendarEvent.toEventValues(this.event);
                // remove the syncId that came from the duplicated repeating event
                exception.remove("_sync_id");
                // the exception itself does not repeat: it ends at its own end, with no DURATION
                exception.remove(CalendarContract.Events.DURATION);
                // parseDuration is multiplied by 1000 to get milliseconds; example: a duration of
                // 3600 gives dtStart plus 3,600,000, an end one hour after the start.
                exception.put(CalendarContract.Events.DTEND, this.event.dtStart + EventUtils.parseDuration(this.event.duration) * 1000);
                ContentValues[] reminders = EditableCalendarEvent.toReminderValues(this.event);
                ContentValues[] attendees = EditableCalendarEvent.toAttendeeValues(this.event);
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                // The original start and id tell the provider which instance of which series this
                // exception replaces.
                EventUtils.addExceptionOperations(
                        ops,
                        exception,
                        attendees,
                        reminders,
                        original.dtStart,
                        original.id);
                ContentResolver resolver = context.getContentResolver();
                try {
                    // A failure is only logged; the host is closed below either way.
                    resolver.applyBatch(CalendarContract.AUTHORITY, ops);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.e(TAG, "error saving new exception to instance", e);
                }
            } else {
                saveExistingEvent(this.event);
            }

            closeHost();
        }
    }

    /**
     * Updates an existing event with only the columns that differ from the original, plus its
     * attendees and reminders. If a repeating event's start moved, operations to shift its
     * exceptions are added to the same batch, so all are applied together.
     */
    private void saveExistingEvent(EditableCalendarEvent incomingEvent) {
        EditableCalendarEvent original = getOriginalEvent();
        if (original == null) {
            Log.wtf(TAG, "original event was null in update flow");
        } else {

            ContentValues eventValues = EditableCalendarEvent.getChangedValues(original, incomingEvent);
            // moving a recurring event also moves its exceptions
            boolean recurring = incomingEvent.isRecurring();
            // Only a repeating event whose start changed needs its exceptions moved.
            boolean rescheduled = recurring
                    && original.dtStart != incomingEvent.dtStart;
            long eventId = incomingEvent.id;

            ArrayList<ContentProviderOperation> result = new ArrayList<>();
            EventUtils.addUpdateOperations(result, eventValues, EditableCalendarEvent.toAttendeeValues(incomingEvent),
                    EditableCalendarEvent.toReminderValues(incomingEvent), eventId);
            ContentResolver resolver = getHostContext().getContentResolver();
            // The delta is original start minus new start; example: moving 10:00 to 12:00 gives
            // -7,200,000 ms.
            if (rescheduled) {
                EventUtils.rescheduleExceptions(resolver,
                        result, eventId, original.dtStart - incomingEvent.dtStart);
            }
            // Provider errors are logged, while an IllegalArgumentException is thrown again with
            // the old and new end and duration values in its message.
            try {
                resolver.applyBatch(CalendarContract.AUTHORITY, result);
            } catch (RemoteException | OperationApplicationException e) {
                Log.e(TAG, "error saving new exception to instance", e);
            } catch (IllegalArgumentException e) {
                // add the recurrence state to diagnose the problem
                throw new IllegalArgumentException("error saving event recurring: " + recurring + " was recur: " + original.isRecurring()
                        + " new dtend: " + incomingEvent.dtEnd + " old dtend: " + original.dtEnd
                        + " new duration: " + incomingEvent.duration + " old duration: " + original.duration
                        , e);
            }
        }
    }

    /**
     * Shows the event's rule as readable text; onRecurrenceSet calls it after each new rule.
     */
    private void updateRecurrenceText() {
        Context context = getHostContext();
        String recurrenceLabel = EventUtils.getRecurrenceLabel(context, event);
        recurrenceView.setText(recurrenceLabel);
    }

    /**
     * Shows the event's availability and copies it into the availability field. A value other than
     * busy, free or tentative leaves the previous text in place.
     */
    private void updateAvailability() {
        if (event.availability == CalendarContract.Events.AVAILABILITY_BUSY) {
            availabilityValueView.setText(getString(R.string.event_busy));
        } else if (event.availability == CalendarContract.Events.AVAILABILITY_FREE) {
            availabilityValueView.setText(getString(R.string.event_free));
        } else if (event.availability == CalendarContract.Events.AVAILABILITY_TENTATIVE) {
            availabilityValueView.setText(getString(R.string.event_tentative));
        }

        availability = event.availability;
        // The row can only be used when the event lists at least one allowed availability value.
        boolean hasAvailability = event.allowedAvailability.length > 0;
        // disable & enable the views
        if (hasAvailability) {
            availabilityValueView.setEnabled(true);
            availabilityLabelView.setEnabled(true);
        } else {
            availabilityValueView.setEnabled(false);
            availabilityLabelView.setEnabled(false);
        }
    }

    /**
     * Shows a tag in tagView and stores its id in the event; a tag with id 0 clears the tag, and a
     * null tag changes nothing. In new or edit mode, and only while refreshView is not restoring
     * the tag, some tag ids also set the event's all-day state and times.
     */
    void applyTag(EventTag tag) {
        if (tag != null) {
            if (tag.id != 0) {
                tagView.setText(tag.icon);
                tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (event != null) {
                    event.tagId = tag.id;
                    // Times are changed only in new or edit mode and never while restoringTag is
                    // set, so showing a stored tag does not move the stored times.
                    if (isNewOrEditMode() && !restoringTag) {
                        Calendar c;
                        switch (tag.id) {
                            // Uses the device's calendar and today's date, not the event's current
                            // start.
                            case 1:
                                // all-day event of one day, starting today
                                event.allDay = true;
                                c = Calendar.getInstance();
                                startTime.setDate(c.get(Calendar.DAY_OF_MONTH),
                                        c.get(Calendar.MONTH),
                                        c.get(Calendar.YEAR));
                                event.dtStart = startTime.toMillis(timeZone);
                                c.add(Calendar.DAY_OF_YEAR, 1);
                                endTime.setDate(c.get(Calendar.DAY_OF_MONTH),
                                        c.get(Calendar.MONTH),
                                        c.get(Calendar.YEAR));
                                // Both ends are turned with toMillis, which uses UTC for these
                                // date-only values; example: today 10 May gives 10 May to 11 May.
                                event.dtEnd = endTime.toMillis(timeZone);
                                updateDateTimeViews();
                                break;
                            case 2:
                                /* fall through */
                            case 6:
                                /* fall through */
                            case 9:
                                event.allDay = false;
                                int targetHour;
                                // Each of these tags keeps the start date and moves the start to a
                                // fixed hour; example: tag 6 on an event at 14:30 gives 18:00 to
                                // 19:00 on the same date.
                                if (tag.id == 2) {
                                    targetHour = 9;
                                } else if (tag.id == 9) {
                                    targetHour = 12;
                                } else {
                                    targetHour = 18;
                                }
                                // keep the start date, start at the target hour
                                c = TimeProviderHolder.provider.getCalendar();
                                c.setTimeInMillis(event.dtStart);
                                // applyCalendarOffset then writes c as the start and c plus one
                                // hour as the end.
                                c.set(Calendar.HOUR_OF_DAY, targetHour);
                                c.set(Calendar.MINUTE, 0);
                                // advance to end-time to 1 hour later
                                applyCalendarOffset(Calendar.HOUR, 1, c);
                                break;
                            // Keeps the current start and sets the end 15 minutes later; example:
                            // start 09:10 gives end 09:25.
                            case 5:
                                event.allDay = false;
                                // advance the end time by 15min
                                c = TimeProviderHolder.provider.getCalendar();
                                c.setTimeInMillis(event.dtStart);
                                applyCalendarOffset(Calendar.MINUTE, 15, c);
                                break;
                            // Makes the event all-day with the start date kept and the end one
                            // week later; example: start 3 May gives end 10 May.
                            case 16:
                                event.allDay = true;
                                // advance end day to +1week
                                c = TimeProviderHolder.provider.getCalendar();
                                c.setTimeInMillis(event.dtStart);
                                applyCalendarOffset(Calendar.WEEK_OF_YEAR, 1, c);
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // Id 0 shows the no-tag drawable in place of a glyph.
                if (event != null) {
                    event.tagId = 0;
                }
                tagView.setText("");
                tagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_no_tag, 0, 0, 0);
            }
        }
    }

    /**
     * Writes c as the new start, then adds the offset to c and writes it as the new end.
     * updateStartTime first moves the end by the same shift as the start, and updateEndTime then
     * puts it at the exact target.
     */
    private void applyCalendarOffset(int field, int value, Calendar c) {
        updateStartTime(c.get(Calendar.MINUTE),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH),
                c.get(Calendar.YEAR));
        // Calendar.add rolls over larger fields; example: 23:30 plus one hour becomes 00:30 on the
        // next day.
        c.add(field, value);
        updateEndTime(c.get(Calendar.MINUTE),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH),
                c.get(Calendar.YEAR));
    }

    /**
     * refreshView finds the picker again under "alertTypePicker" and reattaches the listener
     * after recreation.
     */
    private void showAlertTypePicker(int pickerId, int selection) {
        // The current method is passed as the selection; the result comes back through
        // onTypeSelected.
        NotificationTypeDialogFragment notificationTypePicker =
                NotificationTypeDialogFragment.newInstance(pickerId, selection);
        notificationTypePicker.show(getFragmentManager(), "alertTypePicker");
        // The listener is set after show(); this works because show() only schedules the dialog.
        notificationTypePicker.listener = this;
    }

    /**
     * Applies a method chosen for reminder slot 0 or 1; Integer.MIN_VALUE removes the reminder,
     * and any other value sets or creates one.
     */
    @Override
    public void onTypeSelected(int reminderNumber, int selectedType) {

        // Only two reminder slots exist, so larger numbers are ignored.
        if (reminderNumber > 1) {
            return;
        }
        List<EditableCalendarEvent.Reminder> reminders = event.reminders;
        if (selectedType == Integer.MIN_VALUE) {
            // Integer.MIN_VALUE means "delete this reminder"
            if (reminderNumber < reminders.size()) {
                reminders.remove(reminderNumber);
            }
        } else {
            // A missing reminder is created with a default offset and appended, so picking slot 1
            // with no reminders creates the first reminder at index 0.
            if (reminderNumber >= event.reminders.size()) {
                // The slot index for the default is 0 when the list is empty and 1 otherwise.
                boolean showDefault = reminders.isEmpty();
                int defaultReminder = AppPreferences.getInstance(getActivity())
                        .getDefaultReminderFor(showDefault ? 0 : 1, event.allDay);
                // A stored default of -1 falls back to 15 minutes.
                if (defaultReminder == -1) {
                    defaultReminder = 15;
                }
                EditableCalendarEvent.Reminder r = new EditableCalendarEvent.Reminder(defaultReminder);
                reminders.add(r);
                r.method = selectedType;
            } else {
                event.reminders.get(reminderNumber).method = selectedType;
            }
        }
        updateReminderViews();
    }

    /**
     * Opens the offset picker for a slot, prefilled with the existing reminder's minutes or, if
     * there is none, the default from AppPreferences for that slot and mode.
     */
    private void showReminderPicker(int index) {
        List<EditableCalendarEvent.Reminder> reminders = event.reminders;
        EditableCalendarEvent.Reminder target = reminders.size() > index ? reminders.get(index) : null;
        boolean allDay = this.event.allDay;
        int minutes = target == null ?
                AppPreferences.getInstance(getActivity())
                        .getDefaultReminderFor(index, allDay) : target.minutes;
        ReminderDialogFragment fragment =
                ReminderDialogFragment
                        .newInstance(index, minutes, allDay, event.dtStart);
        fragment.show(getFragmentManager(), "reminderpicker");
        fragment.listener = this;
    }

    /**
     * -1 removes the reminder in the given slot; any other value updates that slot, or appends a
     * new reminder when the slot does not exist yet, so index 1 with no reminders becomes index 0.
     */
    @Override
    public void onReminderSelected(int number, int minutes) {
        List<EditableCalendarEvent.Reminder> reminders = event.reminders;
        if (minutes == -1) {
            if (reminders.size() > number) {
                reminders.remove(number);
            }
        } else {
            if (number >= reminders.size()) {
                EditableCalendarEvent.Reminder reminder = new EditableCalendarEvent.Reminder();
                reminder.minutes = minutes;
                reminders.add(reminder);
            } else {
                EditableCalendarEvent.Reminder reminder = reminders.get(number);
                reminder.minutes = minutes;
            }
        }
        updateReminderViews();
    }

    /**
     * Called when the user picked a recurrence rule.
     */
    @Override
    public void onRecurrenceSet(String rrule) {
        // The new rule is stored directly; a null rule is stored as it comes.
        event.rrule = rrule;
        updateRecurrenceText();
    }

    /**
     * Shows the event's travel time as text on the travel time button.
     */
    final void updateTravelTimeText() {
        Context c = getHostContext();
        String readable = EventUtils.formatTravelTime(c, event.travelTime);
        travelTimeButton.setText(readable);
    }

    /**
     * Sets a new start and moves the end by the same shift, so the event keeps its length.
     * Example: 10:00 to 11:00 with a new start of 12:00 gives a delta of -2 h, and the end becomes
     * 11:00 minus -2 h, which is 13:00.
     */
    final void updateStartTime(int min, int hour, int dayOfMonth, int month, int year) {

        // The old start has to be taken before it is overwritten, to measure the shift.
        long origStartTime = startTime.toMillis(timeZone);
        if (event.allDay) {
            startTime.setDate(dayOfMonth, month, year);
        } else {
            startTime.setDateTime(min, hour, dayOfMonth, month, year);
        }

        // move the end time along with the start time
        endTime.setFromMillis(event.dtEnd, event.allDay, event.timezone);
        // The end is read again from event.dtEnd first, so the shift is applied to the stored end
        // and not to an earlier working value.
        long startTimeDelta = origStartTime - startTime.toMillis(timeZone);

        long endTimeOffset = endTime.toMillis(timeZone) - startTimeDelta;
        endTime.setFromMillis(endTimeOffset, event.allDay, event.timezone);

        // Copies both working values into event.dtStart and event.dtEnd before the views are
        // formatted from the event.
        syncEventTimes();
        updateDateTimeViews();
    }

    /**
     * Writes both working times into the event; every change of startTime or endTime has to go
     * through this method, or set dtStart and dtEnd itself, before views that read the event are
     * refreshed.
     */
    private void syncEventTimes() {
        event.dtStart = startTime.toMillis(timeZone);
        event.dtEnd = endTime.toMillis(timeZone);
    }

    /**
     * Sets a new end; if the end is then not after the start, the start moves back by the same
     * amount the end moved. Example: 10:00 to 11:00 with a new end of 09:30 gives a delta of 90
     * min and a new start of 08:30.
     */
    final void updateEndTime(int minute, int hour, int day, int month, int year) {

        // Keeps the previous end in originalStartTime so the shift can be measured after the
        // fields are overwritten.
        originalStartTime.copyFrom(endTime);
        endTime.year = year;
        endTime.month = month;
        endTime.monthDay = day;
        endTime.hour = hour;
        endTime.minute = minute;
        // allDay is left as it was, so an all-day end converts only its date.
        event.dtEnd = endTime.toMillis(timeZone);

        // when the end is not after the start, move the start back by the same amount
        if (endTime.equals(startTime) || endTime.isBefore(startTime)) {
            long endTimeCurrent = endTime.toMillis(timeZone);
            long endTimeOrig = originalStartTime.toMillis(timeZone);
            // The delta is old end minus new end, a positive value when the end moved earlier.
            long delta = endTimeOrig - endTimeCurrent;
            long startTimeCurrent = startTime.toMillis(timeZone) - delta;

            startTime.setFromMillis(startTimeCurrent, event.allDay, event.timezone);
            event.dtStart = startTime.toMillis(timeZone);
        }

        // Writes both values again, since the start may have moved above.
        syncEventTimes();
        updateDateTimeViews();
    }

    /**
     * Makes the calendar with this id the event's calendar and updates the calendar row and color.
     * Invitee and privacy rows are disabled when the calendar is not editable.
     */
    final void selectCalendar(long calendarId) {
        ApiCacheEntry calendar = CalendarRepository.findCalendar(getHostContext(), calendarId);
        if (calendar == null) {
            Log.wtf(TAG, "Calendar is null even though the user just selected it");
        } else {
            if (this.event != null) {
                // calendarId must be stored before updateColor, because updateColor looks up the
                // calendar through event.calendarId.
                this.event.calendarId = calendarId;
            }
            // Passing the calendar's own color makes updateColor show the default color option.
            updateColor(calendar.color);
            agendaView.setText(calendar.name);
            EventUtils.applyColorIndicator(agendaView, calendar.color);
            boolean isReadOnly = !calendar.isEditable();
            // when the calendar itself is read only, disable these views:
            inviteesTextView.setEnabled(!isReadOnly);
            inviteesView.setEnabled(!isReadOnly);
            privacyLabelView.setEnabled(!isReadOnly);
            privacyView.setEnabled(!isReadOnly);
            if (event == null) {
                updateAvailability();
            }
        }
    }

    /**
     * With false, shows a list of travel times; with true, shows a clock picker that starts at the
     * event's start time and reports to travelTimeSetListener.
     */
    final void showTravelTimePicker(boolean now) {
        if (!now) {
            String[] values = this.getResources().getStringArray(R.array.traveltimes_values);
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext());
            int count = 0;
            // Without a match, the last list entry is preselected.
            int checked = values.length - 1;
            for (String value : values) {
                // The value strings must be plain integers of minutes, and their index must match
                // the label at the same index in traveltimes_labels.
                int minutes = Integer.parseInt(value);
                if (minutes == event.travelTime) {
                    checked = count;
                }
                count++;
            }

            builder.setTitle(R.string.event_traveltime);
            builder.setNegativeButton(R.string.cancel, null);
            // The listener gets the value strings so the tapped index can be turned back into
            // minutes.
            builder.setSingleChoiceItems(getResources().getStringArray(R.array.traveltimes_labels), checked,
                    new ReminderChoiceListener(this, values));
            builder.create().show();

        } else {
            Calendar c = TimeProviderHolder.provider.getCalendar();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.add(Calendar.MINUTE, event.travelTime);
            Time t = TimeProviderHolder.provider.getCurrentTime();
            t.set(event.dtStart);
            boolean is24HourFormat = DateFormat.is24HourFormat(getHostContext());
            // The picker opens at the start's hour and minute, read through a Time set to
            // event.dtStart.
            TimePickerDialog timepicker =
                    TimePickerDialog.newInstance(travelTimeSetListener,
                            t.hour, t.minute, is24HourFormat);
            timepicker.show(getFragmentManager(), "_travelTimePicker");
        }
    }

    /**
     * Offers only editable calendars as targets and preselects the event's current calendar, or
     * the first one when it is not in that list.
     */
    private void showAgendaPicker() {
        List<String> calendarNames = new ArrayList<>();
        List<ApiCacheEntry> calendars = new ArrayList<>();
        // Names and entries are collected in the same order, so a dialog index maps to the same
        // index in the filtered list given to the listener.
        for (ApiCacheEntry cal : this.calendars) {
            if (cal.isEditable()) {
                calendars.add(cal);
                calendarNames.add(cal.name);
            }
        }

        String[] calendarNamesArray = calendarNames.toArray(new String[calendarNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext());
        // checked counts the entries passed before the match; example: the event's calendar third
        // in the list gives 2.
        int checked = 0;
        boolean found = false;
        for (ApiCacheEntry cal : calendars) {
            if (cal.id == event.calendarId) {
                found = true;
                break;
            }
            checked++;
        }
        if (!found) {
            // the event's calendar is not in the list, select the first one
            checked = 0;
        }
        builder.setTitle(R.string.event_agenda);
        builder.setSingleChoiceItems(calendarNamesArray, checked, null);
        builder.setPositiveButton(R.string.ok, new AttachmentChoiceListener(this, calendars));
        builder.create().show();
    }

    /**
     * Shows the event color in the color row, the title area, the toolbar and the color indicator.
     * The calendar's color counts as the default choice, a palette color as itself, and any other
     * color as a custom entry.
     */
    private void updateColor(int color) {
        ApiCacheEntry calendar = CalendarRepository.findCalendar(getHostContext(), event.calendarId);
        if (calendar == null) {
            Log.wtf(TAG, "Calendar is null even though the user just selected it");
        } else {
            // The palette supplies the predefined choices and the context used for labels.
            ColorPalette p = new ColorPalette(getHostContext());
            ChoiceItem selectedOption = null;
            int calColor = calendar.color;
            // -20004001 stands for "use the calendar color"
            if (color == -20004001) {
                // highlight default
                selectedOption = ChoiceItem.createDefault(p.context);
            } else {
                // see if we have a palette match
                if (color != calColor) {
                    for (ChoiceItem option : p.getColors()) {
                        if (option.value == color) {
                            selectedOption = option;
                            // we have a palette match
                            break;
                        }
                    }
                    // no palette match, highlight custom
                    if (selectedOption == null) {
                        selectedOption = ChoiceItem.create(color, p.context.getString(R.string.custom_color));
                    }
                } else {
                    // color == cal color, highlight default
                    selectedOption = ChoiceItem.createDefault(p.context);
                }
            }
            // An option whose value equals the calendar color is shown as the first palette entry.
            if (selectedOption != null) {

                // if the selectedOption is default, set the option to default working calColor
                if (selectedOption.value == calendar.color) {
                    selectedOption = p.getColors().get(0);
                }

                colorValueView.setText(selectedOption.label);
                // The -20004001 marker is not a real color, so the calendar color is painted in
                // its place.
                if (color == -20004001) {
                    color = calendar.color;
                }
                titleLocationGroup.setBackgroundColor(color);
                // host is the hosting screen, which applies the same color to its toolbar.
                host.applyToolbarColor(color);


                EventUtils.applyColorIndicator(colorValueView, color);
            }
        }
    }

    /**
     * Uses each tag's id as the menu item id, so the click listener can find the chosen tag from
     * the item.
     */
    private void showTagMenu() {
        PopupMenu menu = new PopupMenu(this.getActivity(), tagView);
        Menu items = menu.getMenu();
        for (EventTag tag : tags) {
            items.add(0, tag.id, 0, tag.nameResId);
        }
        menu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        menu.show();
    }

    /**
     * A date and time kept as separate fields without a zone, so the same wall-clock value can be
     * read in any zone; allDay means only the date counts.
     */
    static class TimeZoneUnawareTime implements Parcelable {

        int minute;

        int hour;

        int monthDay;

        int month;

        int year;

        boolean allDay;

        /**
         * One Time object shared by all instances and used as scratch by every conversion; each
         * method fully sets it before reading, so its content is valid only until the next call.
         */
        private static Time sharedTime = TimeProviderHolder.provider.getCurrentTime();

        /**
         * Android finds this public static field by name when it recreates instances from a
         * Parcel.
         */
        public static final Parcelable.Creator<TimeZoneUnawareTime> CREATOR
                = new TimeZoneUnawareTimeCreator();

        // used by the Parcelable creator
        TimeZoneUnawareTime(Parcel in, byte unused) {
            this(in);
        }

        public TimeZoneUnawareTime() {

        }

        /**
         * Fields are read in the same order writeToParcel writes them: year, month, day, hour,
         * minute, then allDay as 0 or 1.
         */
        private TimeZoneUnawareTime(Parcel in) {
            year = in.readInt();
            month = in.readInt();
            monthDay = in.readInt();
            hour = in.readInt();
            minute = in.readInt();
            allDay = in.readInt() == 1;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(year);
            dest.writeInt(month);
            dest.writeInt(monthDay);
            dest.writeInt(hour);
            dest.writeInt(minute);
            dest.writeInt(allDay ? 1 : 0);
        }

        /**
         * Sets the date and marks the value all-day, leaving hour and minute unchanged; toMillis
         * and equals ignore them while allDay is true.
         */
        public final void setDate(int monthDay, int month, int year) {
            this.allDay = true;
            this.monthDay = monthDay;
            this.month = month;
            this.year = year;
        }

        /**
         * Sets a full date and time and marks the value as timed.
         */
        public final void setDateTime(int minute, int hour,
                int monthDay, int month, int year) {
            this.minute = minute;
            this.hour = hour;
            this.monthDay = monthDay;
            this.month = month;
            this.year = year;
            this.allDay = false;
        }

        /**
         * All-day values become UTC midnight; timed values use the given zone, or the device
         * default when it is null, with seconds set to 0. Month is zero-based, as in Time.
         */
        public final long toMillis(String timeZone) {
            if(allDay) {
                sharedTime.timezone = "UTC";
                sharedTime.set(monthDay, month, year);
            } else {
                // If the timezone is null we assume we have a floating time
                sharedTime.timezone = timeZone == null ? TimeZone.getDefault().getID() : timeZone;
                // always 0 seconds for this app.
                sharedTime.set(0, minute, hour, monthDay, month, year);
            }
            return sharedTime.toMillis(false);
        }

        public final int getJulianDay() {
            // Returns the Julian day for this date; callers add or subtract whole days and write
            // the result back with setJulianDay, which handles month and year ends, such as 31 Dec
            // plus one giving 1 Jan.
            sharedTime.set(monthDay, month, year);
            return TimeProviderHolder.provider.getJulianDayOfTime(sharedTime, /* ignoreDst: */ false);
        }

        /**
         * Sets only the date from a Julian day and marks the value all-day; hour and minute keep
         * their old values, so callers that need a time call setDateTime afterwards.
         */
        public final void setJulianDay(int julianDay) {
            sharedTime.setJulianDay(julianDay);
            allDay = true;
            month = sharedTime.month;
            monthDay = sharedTime.monthDay;
            year = sharedTime.year;
        }

        /**
         * Fills the fields from milliseconds read in the given zone, or in UTC for all-day values.
         * An all-day value that is not at midnight gets its time cleared, with a warning.
         */
        public final void setFromMillis(long millis, boolean allDay, String timeZone) {
            String tzid;
            if(allDay) {
                tzid = "UTC";
            } else {
                tzid = timeZone;
            }
            sharedTime.timezone = tzid;
            sharedTime.set(millis);
            sharedTime.allDay = allDay;
            if (allDay
                    && (sharedTime.minute != 0 || sharedTime.second != 0
                    || sharedTime.hour != 0)) {
                Log.w("EventEditorFragment", "event time is invalid all day time; fixing..");
                sharedTime.second = sharedTime.minute = sharedTime.hour = 0;
            }
            // normalize updates the fields after the manual change of hour, minute and second.
            sharedTime.normalize(false);
            this.allDay = allDay;
            this.minute = sharedTime.minute;
            this.hour = sharedTime.hour;
            this.monthDay = sharedTime.monthDay;
            this.month = sharedTime.month;
            this.year = sharedTime.year;
        }

        /**
         * All-day values are equal when their dates match; timed values must also match in hour
         * and minute. Seconds are not stored, so they never count.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TimeZoneUnawareTime that = (TimeZoneUnawareTime) o;

            if (allDay != that.allDay) return false;
            if (monthDay != that.monthDay) return false;
            if (month != that.month) return false;
            if (year != that.year) return false;
            if (!allDay) {
                if (hour != that.hour) return false;
                if (minute != that.minute) return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = year;
            result = 31 * result + month;
            result = 31 * result + monthDay;
            result = 31 * result + hour;
            result = 31 * result + minute;
            result = 31 * result + (allDay ? 1 : 0);
            return result;
        }

        /**
         * Copies every field, so later changes to either object do not affect the other.
         */
        public final void copyFrom(TimeZoneUnawareTime time) {
            allDay = time.allDay;
            minute = time.minute;
            hour = time.hour;
            monthDay = time.monthDay;
            month = time.month;
            year = time.year;
        }

        /**
         * Compares year, month and day in order, then hour and minute for timed values; the same
         * day counts as not before when this value is all-day, and equal times count as not
         * before. Example: 10:15 against 10:30 on the same date is true.
         */
        public final boolean isBefore(TimeZoneUnawareTime time){
            boolean result = true;
            if (time.year != this.year) {
                result = this.year < time.year;
            } else if (time.month != this.month) {
                result = this.month  < time.month ;
            } else if (time.monthDay != this.monthDay) {
                result = this.monthDay  < time.monthDay ;
            } else if (this.allDay) {
                result = false;
            } else if (time.hour != this.hour) {
                result = this.hour  < time.hour ;
            } else if (this.minute >= time.minute) {
                result = false;
            }
            return result;
        }

        /**
         * Reads this value as a wall-clock time in zone "from" and returns the same instant as
         * wall-clock fields in zone "to"; example: 09:00 in a zone two hours behind "to" gives
         * 11:00.
         */
        public final TimeZoneUnawareTime convertTimeZone(String from, String to) {
            // toMillis fills sharedTime, so the instant is taken first and sharedTime is then set
            // again from it in the source zone.
            long startTime = this.toMillis(from);
            Time inputTime = sharedTime;
            inputTime.timezone = from;
            inputTime.set(startTime);

            // set our converted timezone to the output time to start
            inputTime.switchTimezone(to);
            inputTime.normalize(false);
            // A new object is returned; this value stays unchanged.
            TimeZoneUnawareTime result = new TimeZoneUnawareTime();
            result.allDay = inputTime.allDay;
            result.minute = inputTime.minute;
            result.hour = inputTime.hour;
            result.monthDay = inputTime.monthDay;
            result.month = inputTime.month;
            result.year = inputTime.year;
            return result;
        }
    }
}
