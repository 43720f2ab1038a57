/*
 * Shows a multi-day calendar grid with timed events in a WeekView and all-day items in an
 * AllDayWeekView, both fed by one shared EventListAdapter. Events arrive from an EventListLoader
 * whose range is rebuilt from firstJulianDay whenever the view jumps or scrolls, and showEvents
 * copies them into the adapter. A long press on empty time adds a placeholder event and starts an
 * add selection on the host. A long press on an event starts a platform drag; onDrag tracks it in
 * the adapter's selected* fields, edge runnables page the view, and the drop values go to
 * MoveEventCallback. The drag, add and edge-scroll flags are shared with the helper classes in
 * this package, so those classes read and reset them directly.
 */
package com.telnetro.ecal.weekview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telnetro.ecal.AbstractCalendarFragment;
import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventListLoader;
import com.telnetro.ecal.OnScrollChangedListener;
import com.telnetro.ecal.R;
import com.telnetro.ecal.SearchActivity;
import com.telnetro.ecal.SimpleDayHeader;
import com.telnetro.ecal.SelectionListener;
import com.telnetro.ecal.eventeditor.EventEditorActivity;
import com.telnetro.ecal.util.JulianDayHelper;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractWeekViewFragment extends AbstractCalendarFragment
                                       implements LoaderManager.LoaderCallbacks,
                                                  View.OnDragListener,
                                                  AdapterView.OnItemClickListener,
                                                  AdapterView.OnItemLongClickListener,
                                                  OnScrollChangedListener,
                                                  WeekViewScrollListener,
                                                  WeekViewMarker,
                                                  EventDragListener,
                                                  WeekViewReserved,
                                                  ZoomListener,
                                                  TimeHeightCallback
{
    /**
     * Id of the single loader, used both to start it and to restart it whenever the day range
     * changes.
     */
    private static final int STD_QUERY_ID = 0;

    /**
     * Number of visible days, taken from the arguments; 1 and 3 start the range on the active day,
     * any other value starts it on the week start.
     */
    private int dayCount;
    private float zoomFactor;

    private SelectionListener addCallback = new AddEventCallback(this);
    private SelectionListener moveCallback = new MoveEventCallback(this);

    private int edgeWidthPx;
    private boolean scrollToNow;
    private int initialScroll;
    private Toast toast;
    private SimpleDayHeader headerHelperView;
    private SimpleDayHeader headerView;

    private int firstJulianDay;
    private int lastJulianDay;

    /**
     * Set while a zoom or paging gesture runs. Loaded events are then parked in pendingEvents and
     * shown only once onScrollChanged reports the settled range.
     */
    private boolean pendingLoad;
    private List<? extends EventInfo> pendingEvents;

    /**
     * Tracks onAttach/onDetach so that loader results arriving after detach are dropped.
     */
    boolean attached;
    SharedPreferences preferences;
    /**
     * Instance id of the event the user tapped, or -1 for none; each reload reselects and reopens
     * the event with this id.
     */
    private long selectedItemId = -1;

    private int activeJulianDay;
    EventListAdapter adapter;
    private AllDayWeekView allDayView;
    WeekView weekView;
    EventQueryHandler queryHandler;
    final DragState dragState = new DragState();

    boolean addingEvent;
    ActionMode actionMode;

    /**
     * Written on drop and read by MoveEventCallback. A timed drop stores the new start and end in
     * milliseconds, but an all-day drop stores the target Julian day in dragStartMillis.
     */
    long dragStartMillis;
    long dragEndMillis;
    boolean dragInProgress;

    /**
     * True while an edge runnable is queued on the handler, so that a second start cannot queue a
     * duplicate.
     */
    boolean leftEdgeScrolling;
    boolean rightEdgeScrolling;
    Runnable leftEdgeRunnable = new LeftEdgeScrollRunnable(this);
    Runnable rightEdgeRunnable = new RightEdgeScrollRunnable(this);
    final Handler handler = new Handler();

    public AbstractWeekViewFragment()
    {
        super(R.color.white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // The day count and active day have no defaults here, so a missing key yields 0.
        dayCount = args.getInt("dayCount");
        activeJulianDay = args.getInt("activeJulianDay");
        zoomFactor = args.getFloat("initialZoom", 2.5f);
        initialScroll = args.getInt("initialScroll");
        scrollToNow = args.getBoolean("scrollToNow");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Runs the subclass hook before any views exist, so an override must not touch weekView or
        // allDayView here.
        onActiveDayChanged(activeJulianDay);

        adapter = new EventListAdapter(this);
        final float density = getActivity().getResources().getDisplayMetrics().density;
        // The edge zones that page a drag are 16dp wide, for example 48 px at density 3.
        edgeWidthPx = (int) (16 * density);

        queryHandler = new EventQueryHandler(this, getActivity().getContentResolver());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        weekView = (WeekView) view.findViewById(R.id.weekview);
        headerView = (SimpleDayHeader) view.findViewById(R.id.weekview_header);
        headerHelperView = (SimpleDayHeader) view.findViewById(R.id.weekview_header_helper);
        allDayView = (AllDayWeekView) view.findViewById(R.id.allday_view);
        weekView.setOnDayPositionsChangedListener(this);
        // Must follow the findViewById calls because it calls weekView.setDayRange. It also sets
        // firstJulianDay, which the loader arguments built below depend on.
        updateDateRange(activeJulianDay);

        weekView.setAdapter(adapter);
        allDayView.setAdapter(adapter);

        weekView.setOnDragListener(this);
        weekView.setOnItemClickListener(this);
        weekView.setOnItemLongClickListener(this);

        allDayView.setOnDragListener(this);
        allDayView.setOnItemClickListener(this);
        allDayView.setOnItemLongClickListener(this);

        weekView.setZoomFactor(zoomFactor);
        weekView.setOnZoomChangedListener(this);
        weekView.setOnScrollListener(this);
        weekView.setOnTimeTappedListener(this);
        weekView.setOnTimeLongPressedListener(this);
        weekView.setDayPagingListener(this);

        final Typeface boldTypeface = Typeface.DEFAULT_BOLD;
        // Sets the adapter's typeface only when it differs, before the notify below redraws the
        // items.
        if (boldTypeface != adapter.typeface) {
            adapter.typeface = boldTypeface;
        }

        adapter.notifyDataSetChanged();
        updateWorkHours();

        // Scrolling to the current time needs the measured height, so it waits for the first
        // layout; otherwise the saved offset is applied at once.
        if (scrollToNow) {
            weekView.getViewTreeObserver().addOnGlobalLayoutListener(new InitialScrollLayoutListener(this));
        } else {
            weekView.setScrollY(initialScroll);
        }

        // The first load uses the range from updateDateRange above; later range changes call
        // restartLoader instead of initLoader.
        final Bundle args = onLoadMore();
        getLoaderManager().initLoader(STD_QUERY_ID, args, this);
    }

    @Override
    public final void onZoom(float factor)
    {
        // Saves the zoom factor in preferences only; the value used at start comes from the
        // "initialZoom" argument, not from this key.
        preferences.edit().putFloat("zoom_factor", factor).apply();
    }

    @Override
    public void onRangeChanged(int firstDay, int lastDay,
            int leftOffset, int leftWidth, int[] dayWidths)
    {
        // Passes the day column layout to the all-day strip and the header so their columns line
        // up with the grid.
        allDayView.onRangeChanged(firstDay, lastDay, leftOffset, leftWidth, dayWidths);
        if (headerView != null) headerView.onRangeChanged(firstDay, lastDay, leftOffset, leftWidth, dayWidths);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        attached = false;
    }

    private Bundle onLoadMore()
    {
        // Builds the loader arguments starting one page before the first visible day, with three
        // times dayCount as the second argument. For a 7-day view starting at day F this passes F
        // - 7 and 21.
        final int startDay = firstJulianDay - dayCount;
        final int endDay = dayCount * 3;
        return EventListLoader.buildArgs(startDay, endDay);
    }

    @Override
    public Loader<List<? extends EventInfo>> onCreateLoader(int id, Bundle args)
    {
        return new EventListLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // The raw LoaderCallbacks interface delivers an Object, so the list is cast here.
        final List<? extends EventInfo> events = (List<? extends EventInfo>)data;
        if (attached) {
            showEvents(events);
        }
    }

    /**
     * Replaces the adapter contents with a new load while keeping transient items in place. During
     * a pending zoom the list is only stored and shown later by onScrollChanged.
     */
    protected void showEvents(List<? extends EventInfo> events)
    {
        if (pendingLoad) {
            pendingEvents = events;
            return;
        }

        // The add placeholder is not in the loaded data, so it is noted now and appended again
        // after the clear.
        boolean hasPlaceholder = adapter.events.contains(adapter.placeholderEvent);
        // A moved event is kept the same way, in place of its reloaded copy, so that its block
        // stays under the finger when a drag pages the view.
        final EventInfo moved = dragInProgress && adapter.events.contains(dragState.event) ? dragState.event : null;
        adapter.events.clear();
        for (EventInfo event : events) {
            // Skips the reloaded copy of the event being dragged, matched by both event id and
            // instance id, so the list holds only the dragged object.
            if (moved == null || event.getId() != moved.getId()
                    || event.getInstanceId() != moved.getInstanceId()) adapter.events.add(event);
        }
        if (moved != null) adapter.events.add(moved);
        if (hasPlaceholder) adapter.events.add(adapter.placeholderEvent);

        adapter.notifyDataSetChanged();

        // Reselects the previously tapped event by instance id. If that event is not in the new
        // data, nothing is reselected and the old selection is left as it is.
        if (selectedItemId != -1) {
            for (int i = 0, n = events.size(); i < n; ++i) {
                final EventInfo event = events.get(i);
                if (event.getInstanceId() == selectedItemId) {
                    openEvent(event, null);
                    weekView.setSelectionByItemId(selectedItemId);
                    allDayView.setSelectionByItemId(selectedItemId);
                    break;
                }
            }
        } else {
            weekView.setSelection(-1);
            allDayView.setSelection(-1);
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    @Override
    public final boolean onTimeLongPressed(int julianDay, int hour, int minute, int durationMode)
    {
        // A long press during a move drag or with an open action mode starts nothing; in the
        // second case it only closes the action mode.
        if (dragInProgress) return false;

        if (actionMode != null) {
            actionMode.finish();
            return false;
        }

        // Add the event placeholder
        final int highlightColor = getResources().getColor(R.color.main);
        final EventListAdapter adapter = this.adapter;

        // The placeholder is created once and reused until clearAddEvent sets it back to null.
        if (adapter.placeholderEvent == null) {
            adapter.placeholderEvent = new PlaceholderEvent(highlightColor);
        }

        if (!adapter.events.contains(adapter.placeholderEvent)) {
            adapter.events.add(adapter.placeholderEvent);
        }

        final Time scratchTime = adapter.scratchTime;
        scratchTime.setJulianDay(julianDay);
        scratchTime.hour = hour;
        scratchTime.minute = minute;
        long millis = scratchTime.toMillis(false);

        long duration;
        // Mode 0 gives 30 minutes, mode 1 gives 60 and any other value gives 120.
        switch (durationMode) {
        case 0:
            duration = 30 * DateUtils.MINUTE_IN_MILLIS;
            break;
        case 1:
            duration = 60 * DateUtils.MINUTE_IN_MILLIS;
            break;
        default:
            duration = 120 * DateUtils.MINUTE_IN_MILLIS;
            break;
        }

        // The placeholder is centred on the rounded press time. For example, 10:00 with mode 1
        // gives 9:30 to 10:30.
        millis = EventListAdapter.roundToInterval(millis, durationMode);

        adapter.placeholderEvent.startMillis = millis - (duration / 2);
        adapter.placeholderEvent.endMillis = adapter.placeholderEvent.startMillis + duration;
        adapter.notifyDataSetChanged();

        // The add selection is started only once, however many long presses move the placeholder
        // in the meantime.
        if (!addingEvent) {
            addingEvent = true;
            host.startAddSelection(addCallback);
        }

        return true;
    }

    /**
     * Removes the placeholder from the list and forgets it, redrawing only if it was shown. It
     * then ends the add selection on the host.
     */
    final void clearAddEvent()
    {
        final EventListAdapter adapter = this.adapter;
        boolean removed = adapter.events.remove(adapter.placeholderEvent);
        adapter.placeholderEvent = null;
        if (removed) adapter.notifyDataSetChanged();
        clearAddState();
    }

    final void openEventEditor()
    {
        // The placeholder is read before clearAddEvent nulls it; its start and length become the
        // defaults of the new event.
        final EventInfo event = adapter.placeholderEvent;
        clearAddEvent();
        if (event != null) {
            // Converts the length to whole minutes, for example 3,600,000 ms becomes 60.
            final int lengthMinutes = (int) ((event.getEndMillis() - event.getStartMillis()) / 60000);
            startActivity(EventEditorActivity.createInsertAtTimeIntent(getActivity(),
                    event.getStartMillis(), lengthMinutes));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Taps are ignored while a move drag waits for confirmation.
        if (dragInProgress) return;

        final EventInfo event = ((EventView) view).getCalendarEvent();

        // Tapping the placeholder opens the editor instead of showing details. Any other event is
        // opened, remembered by instance id and selected in both views.
        if (EventListAdapter.isPlaceholder(event)) {
            // The placeholder or a tap within it opens the event editor
            openEventEditor();
        } else {
            openEvent(event, view);
            selectedItemId = event.getInstanceId();
            weekView.setSelection(position);
            allDayView.setSelectionByItemId(event.getInstanceId());
        }
    }

    @Override
    public final int getHeightForHour(int minutes)
    {
        // Converts a duration in minutes into pixels at the grid's current zoom.
        return weekView.minutesToHeight(minutes);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
    {
        // No drag can start while an action mode is open.
        if (actionMode != null) return false;

        final EventView eventView = (EventView) v;
        final EventInfo event = eventView.getCalendarEvent();

        // A read-only event cannot be moved, so the long press shows a toast and consumes the
        // event without dragging.
        if (event.isReadOnly()) {
            Toast.makeText(
                    getActivity(),
                    R.string.event_readonly_toast,
                    Toast.LENGTH_SHORT)
                    .show();

            return true;
        }

        final boolean isAddEvent = EventListAdapter.isPlaceholder(event);
        // The placeholder can always be dragged; a real event can be dragged only when no add is
        // in progress.
        if (isAddEvent || !addingEvent) {
            final boolean isAllDay = parent == allDayView;
            final ClipData.Item clipItem = new ClipData.Item("calendar_event");
            final ClipData data = new ClipData("calendar_event", new String[] { "text/plain" }, clipItem);

            final EventDragShadowBuilder shadowBuilder = new EventDragShadowBuilder(this, v);

            // The drag's local state is this shared field, so onDrag receives the same object the
            // fragment holds.
            final DragState dragState = this.dragState;
            dragState.event = event;
            dragState.allDay = isAllDay;

            // Records where the finger grabbed the event: minutes for a timed drag, or for an
            // all-day drag the days from the item's first day. The drag keeps that grab under the
            // finger.
            if (!isAllDay) dragState.minutes = weekView.getMinutesOnInitialTouchCoords();
            else {
                int initialJulianDay = allDayView.getJulianDayOnInitialTouchCoords();
                dragState.dayOffset = initialJulianDay - event.getStartDay();
            }

            v.startDrag(data, shadowBuilder, dragState, 0);

            // Only a real event starts a move selection on the host, and only once per drag.
            // Dragging the placeholder stays inside the add selection.
            if (!isAddEvent && !dragInProgress) {
                dragInProgress = true;
                host.startMoveSelection(moveCallback);
            }

            return true;
        }

        return false;
    }

    /**
     * Ends the move selection; onItemClick and onTimeLongPressed work again once dragInProgress is
     * false.
     */
    final void clearMoveState()
    {
        dragInProgress = false;
        host.clearSelection();
    }

    final void clearAddState()
    {
        addingEvent = false;
        host.clearAddSelection();
    }

    /**
     * Cancels any right-edge paging, then queues one left page after 1.5 seconds, unless one is
     * already queued.
     */
    private void startLeftEdgeScroll()
    {
        stopRightEdgeScroll();
        if (!leftEdgeScrolling) {
            leftEdgeScrolling = true;
            handler.postDelayed(leftEdgeRunnable, 1500);
        }
    }

    private void startRightEdgeScroll()
    {
        stopLeftEdgeScroll();
        if (!rightEdgeScrolling) {
            rightEdgeScrolling = true;
            handler.postDelayed(rightEdgeRunnable, 1500);
        }
    }

    /**
     * Pages the view by days during a drag (negative pages back). The grab and the selection move
     * with it, so the dragged event stays under the finger on the page shown.
     */
    final void pageDrag(int days)
    {
        final EventListAdapter adapter = this.adapter;
        // For a drag, selectedMinutes holds the Julian day of the selection, so paging adds whole
        // days to it.
        adapter.selectedMinutes += days;
        if (dragState.allDay) {
            // An all-day drag recomputes the shown position from the shifted day.
            adapter.placeholderEnd = adapter.getJulianMillis(dragState.event, adapter.selectedMinutes);
        } else {
            // dragState.minutes counts from the first visible day, so each paged day takes 1440
            // from it. For example, paging forward 7 days subtracts 10080.
            dragState.minutes -= days * 1440;
            final Time time = adapter.scratchTime;
            // Shifting by calendar days through Time, not by 86,400,000 ms per day, keeps the
            // clock time across a daylight-saving change.
            time.set(adapter.selectedStartMillis);
            time.monthDay += days;
            adapter.selectedStartMillis = time.toMillis(true);
            adapter.selectedEndMillis = adapter.selectedStartMillis + adapter.selectedDuration;
            if (dragState.event == adapter.placeholderEvent) {
                adapter.placeholderEvent.startMillis = adapter.selectedStartMillis;
                adapter.placeholderEvent.endMillis = adapter.selectedEndMillis;
            }
        }
        // Scrolls the grid by the same number of days over 200 ms.
        weekView.scrollToDay(weekView.startJulianDay + days, 200);
    }

    private void stopLeftEdgeScroll()
    {
        // Removes the queued page only when one is pending, and clears the flag so a later edge
        // visit can queue again.
        if (leftEdgeScrolling) {
            leftEdgeScrolling = false;
            handler.removeCallbacks(leftEdgeRunnable);
        }
    }

    private void stopRightEdgeScroll()
    {
        if (rightEdgeScrolling) {
            rightEdgeScrolling = false;
            handler.removeCallbacks(rightEdgeRunnable);
        }
    }

    /**
     * Handles drags over both views. A drag is handled only by the view that matches its kind,
     * timed or all-day; the other view returns false and gets no further events.
     */
    @Override
    public boolean onDrag(View view, DragEvent e)
    {
        final boolean result;

        // Get the placeholder start day / time and event
        final DragState dragState = (DragState) e.getLocalState();

        // View is either weekView or allDay view
        if (view == weekView && dragState.allDay == false) {
            final EventInfo event = dragState.event;

            switch (e.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                result = true;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
            case DragEvent.ACTION_DROP:
                // Minutes are counted from the first visible day, 1440 per day
                final int minutes = weekView.minutesAt(e.getX(), e.getY());
                // Splits the grid position into day and time. For example, 2000 minutes gives day
                // offset 1 and 560 minutes, which is 9:20.
                final int dayOffset = minutes / 1440;
                final int dayMinutes = minutes % 1440;

                final int julianDay = firstJulianDay + dayOffset;

                if (e.getAction() == DragEvent.ACTION_DROP) {
                    result = true;

                    // Stop any left edge / right edge scroll operations
                    stopRightEdgeScroll();
                    stopLeftEdgeScroll();

                    // Store start / end time
                    dragStartMillis = adapter.selectedStartMillis;
                    dragEndMillis = adapter.selectedEndMillis;

                    if (toast != null) {
                        toast.cancel();
                    }
                } else {
                    result = true;

                    // First check to see whether we're at the right- or left edge
                    final boolean isLeftEdge = e.getX() < edgeWidthPx;
                    final boolean isRightEdge = e.getX() > (weekView.getWidth() - edgeWidthPx);

                    // Stop any left edge / right edge scroll operations
                    // If in scroll modes
                    if (leftEdgeScrolling && !isLeftEdge) stopLeftEdgeScroll();
                    if (rightEdgeScrolling && !isRightEdge) stopRightEdgeScroll();

                    // Start scrolling when at an edge
                    if (isLeftEdge) startLeftEdgeScroll();
                    if (isRightEdge) startRightEdgeScroll();

                    final int precision = weekView.getDragPrecision();

                    final int hour = dayMinutes / 60;
                    final int minute = dayMinutes % 60;

                    final EventListAdapter adapter = this.adapter;

                    final long previousSelectedStartMillis = adapter.selectedStartMillis;
                    // During a drag selectedMinutes holds the Julian day under the finger.
                    adapter.selectedMinutes = julianDay;

                    final Time scratchTime = adapter.scratchTime;
                    scratchTime.setJulianDay(julianDay);
                    scratchTime.hour = hour;
                    scratchTime.minute = minute;
                    long millis = scratchTime.toMillis(false);
                    millis = EventListAdapter.roundToInterval(millis, precision);

                    // Subtracting the grab offset from DRAG_ENTERED keeps the event fixed under
                    // the finger. The end adds the duration stored in selectedDuration on entry.
                    adapter.selectedStartMillis = millis - adapter.placeholderMillis;
                    adapter.selectedEndMillis = adapter.selectedStartMillis + adapter.selectedDuration;

                    final boolean isAddEvent = event == adapter.placeholderEvent;
                    if (isAddEvent) {
                        adapter.placeholderEvent.startMillis = adapter.selectedStartMillis;
                        adapter.placeholderEvent.endMillis = adapter.selectedEndMillis;
                    }

                    // Redraws only when the rounded start changes, not on every pixel of movement.
                    if (previousSelectedStartMillis != adapter.selectedStartMillis) {
                        adapter.notifyDataSetChanged();
                    }

                    long startMillis = adapter.selectedStartMillis;

                    final String toastText = DateUtils.formatDateTime(getActivity(), startMillis,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);

                    // One toast is created and then reused, with its text and position changed on
                    // each move.
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT);
                    }

                    // A finger in the lower half puts the toast 100dp from the top; otherwise it
                    // goes 50dp from the bottom.
                    if (e.getY() > weekView.getHeight() / 2) {
                        toast.setGravity(Gravity.TOP, 0, (int) (100 * getResources().getDisplayMetrics().density));
                    } else {
                        toast.setGravity(Gravity.BOTTOM, 0, (int) (50 * getResources().getDisplayMetrics().density));
                    }

                    toast.setText(toastText);
                    toast.show();
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                result = true;
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                result = true;

                // The grab position, in minutes from the first visible day, gives the day and time
                // the finger is over when the drag enters.
                final int enterMinutes = dragState.minutes;
                final int hourAndDays = enterMinutes / 1440;
                final int dayMins = enterMinutes % 1440;

                final int enterJulianDay = this.firstJulianDay + hourAndDays;

                final int precise = weekView.getDragPrecision();

                final EventListAdapter enterAdapter = adapter;
                // If the same event was selected before, as when the drag re-enters after leaving,
                // the earlier selected range is kept; otherwise it is taken from the event.
                final boolean continuingPrev = event == enterAdapter.selectedEvent;
                final boolean isPlaceholder = event == enterAdapter.placeholderEvent;

                Log.d("EcalWeekViewAdapter", "continue: " + continuingPrev);
                Log.d("EcalWeekViewAdapter", "isAddEvent: " + isPlaceholder);

                enterAdapter.selectedMinutes = enterJulianDay;

                // An event that is not in the list, such as one from the all-day strip, is flagged
                // clearOnRemove before it is selected.
                if (!enterAdapter.events.contains(event)) {
                    enterAdapter.clearOnRemove = true;
                }

                Time enterTime = enterAdapter.scratchTime;
                enterTime.setJulianDay(enterAdapter.selectedMinutes);

                final int hour = dayMins / 60;
                final int minute = dayMins % 60;

                enterAdapter.selectedEvent = event;
                enterTime.setJulianDay(enterAdapter.selectedMinutes);
                enterTime.hour = hour;
                enterTime.minute = minute;
                final long roundedMillis = EventListAdapter.roundToInterval(enterTime.toMillis(false), precise);

                if (!continuingPrev) {
                    enterAdapter.selectedStartMillis = event.getStartMillis();
                    enterAdapter.selectedEndMillis = event.getEndMillis();
                    enterAdapter.selectedDuration = enterAdapter.selectedEndMillis - enterAdapter.selectedStartMillis;
                }

                if (isPlaceholder) {
                    enterAdapter.placeholderEvent.startMillis = enterAdapter.selectedStartMillis;
                    enterAdapter.placeholderEvent.endMillis = enterAdapter.selectedEndMillis;
                    enterAdapter.notifyDataSetChanged();
                }

                // The offset of the grab from the event start, for example 20 minutes for a grab
                // at 9:20 on a 9:00 event. Each move subtracts it so the event keeps that offset
                // under the finger.
                enterAdapter.placeholderMillis = roundedMillis - enterAdapter.selectedStartMillis;
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                result = true;
                stopRightEdgeScroll();
                stopLeftEdgeScroll();
                // Leaving the grid stops paging and takes the event out of the adapter.
                adapter.removeEvent(event);
                break;

                default:
                    result = false;
             }
        } else if (view == allDayView && dragState.allDay) {
            final EventInfo event = dragState.event;

            switch (e.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                result = true;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
            case DragEvent.ACTION_DROP:
                final int x = (int) e.getX();
                final float y = e.getY();
                // Day index under the finger, made absolute by adding firstJulianDay; the item's
                // first day is the grabbed day's offset before it.
                final int day = allDayView.pixelToDay(x);

                // Moves the item's first day by the grab offset. A grab on the item's second day,
                // with the finger over day 4 of the view, gives firstJulianDay + 3.
                final int julianDay = firstJulianDay + day - dragState.dayOffset;

                if (e.getAction() == DragEvent.ACTION_DROP) {
                    result = true;

                    // Stop any left edge / right edge scroll operations
                    stopRightEdgeScroll();
                    stopLeftEdgeScroll();

                    // Store the target day
                    dragStartMillis = adapter.selectedMinutes;

                    if (toast != null) {
                        toast.cancel();
                    }
                } else {
                    result = true;

                    // First check to see whether we're at the right- or left edge
                    final boolean isLeftEdge = e.getX() < edgeWidthPx;
                    // The right zone is measured against the grid's width, not the all-day
                    // strip's.
                    final boolean isRightEdge = e.getX() > (weekView.getWidth() - edgeWidthPx);

                    // Stop any left edge / right edge scroll operations
                    // If in scroll modes
                    if (leftEdgeScrolling && !isLeftEdge) stopLeftEdgeScroll();
                    if (rightEdgeScrolling && !isRightEdge) stopRightEdgeScroll();

                    // Start scrolling when at an edge
                    if (isLeftEdge) startLeftEdgeScroll();
                    if (isRightEdge) startRightEdgeScroll();

                    final EventListAdapter adapter = this.adapter;

                    final int previousSelectedStartDay = adapter.selectedMinutes;
                    adapter.selectedMinutes = julianDay;

                    if (previousSelectedStartDay != julianDay) {
                        // Recomputes the shown position only when the day changes, which also
                        // limits redraws to day changes.
                        adapter.placeholderEnd = adapter.getJulianMillis(event, julianDay);
                        adapter.notifyDataSetChanged();
                    }

                    long startMillis = adapter.placeholderEnd;
                    final int flags;
                    // A timed event dragged in the strip also shows its time in the toast; an
                    // all-day item shows only the date.
                    if (event.isAllDay()) {
                        flags = DateUtils.FORMAT_SHOW_DATE;
                    } else {
                        flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
                    }

                    final String toastText = DateUtils.formatDateTime(getActivity(), startMillis, flags);

                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT);
                    }

                    if (y > weekView.getHeight() / 2) {
                        toast.setGravity(Gravity.TOP, 0, (int) (100 * getResources().getDisplayMetrics().density));
                    } else {
                        toast.setGravity(Gravity.BOTTOM, 0, (int) (50 * getResources().getDisplayMetrics().density));
                    }

                    toast.setText(toastText);
                    toast.show();
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                result = true;
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                result = true;

                // The item keeps its first day until the finger moves.
                final int calculatedJulian = event.getStartDay();

                // This reads the adapter field, since the local of the same name is declared below
                // it.
                final boolean isAddEvent = event == adapter.placeholderEvent;

                final EventListAdapter adapter = this.adapter;
                adapter.selectedMinutes = calculatedJulian;

                if (!adapter.events.contains(event)) {
                    adapter.clearOnRemove = true;
                }

                adapter.selectedEvent = event;
                // On entry the shown position is the item's own first day, so nothing moves until
                // the first location event.
                adapter.placeholderEnd = adapter.getJulianMillis(event, calculatedJulian);

                if (isAddEvent) {
                    adapter.placeholderEvent.startMillis = adapter.selectedStartMillis;
                    adapter.placeholderEvent.endMillis = adapter.selectedEndMillis;
                    adapter.notifyDataSetChanged();
                }

                break;

            case DragEvent.ACTION_DRAG_EXITED:
                result = true;
                stopRightEdgeScroll();
                stopLeftEdgeScroll();
                this.adapter.removeEvent(event);
                break;

            default:
                result = false;
             }

        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onDateChanged(int julianDay)
    {
        final WeekView weekView = this.weekView;
        final int todayJulianDay = TimeProviderHolder.provider.getTodayJulianDay();
        final int previousTodayIndex = weekView.todayOffset;
        // today's offset is measured from the grid's first day, so it changes when the date rolls
        // over or the range moves. Listeners are notified and the grid is redrawn only on such a
        // change.
        weekView.todayOffset = todayJulianDay - weekView.startJulianDay;
        if (weekView.todayOffset != previousTodayIndex) {
            if (weekView.dayPositionsListener != null) {
                weekView.dayPositionsListener.onRangeChanged(weekView.startJulianDay, weekView.endJulianDay,
                        weekView.todayOffset, weekView.hourAreaWidth, weekView.dayColumnWidths);
            }
            weekView.invalidate();
        }
    }

    @Override
    public final void updateTimeIndicator()
    {
        weekView.invalidate();
    }

    @Override
    public final void onHourChanged(int hour)
    {
        // Adds the value to the active Julian day, then jumps there and notifies the subclass
        // hook.
        activeJulianDay += hour;
        goToJulianDay(activeJulianDay);
        onActiveDayChanged(activeJulianDay);
    }

    @Override
    public final void onScrollChanged(int firstDay, int lastDay)
    {
        // The helper header is only needed during a zoom transition, so it is hidden once
        // scrolling settles.
        if (headerHelperView != null) {
            headerHelperView.setVisibility(View.INVISIBLE);
        }

        firstJulianDay = firstDay;
        lastJulianDay = lastDay;

        final Bundle args = onLoadMore();
        // Each settled scroll restarts the loader for the new range, even when the range has not
        // changed.
        getLoaderManager().restartLoader(STD_QUERY_ID, args, this);

        // Ends a pending zoom and shows any events that arrived during it, before the restarted
        // load delivers.
        if (pendingLoad) {
            pendingLoad = false;
            if (pendingEvents != null) {
                showEvents(pendingEvents);
                pendingEvents = null;
            }
        }
    }

    /**
     * Hook called whenever the active day changes; it does nothing here.
     */
    protected void onActiveDayChanged(int julianDay)
    {
    }

    @Override
    public final void onZoomChanged(float factor, int centerJulianDay)
    {
        // The first zoom step starts deferring loads and discards any events deferred earlier.
        if (!pendingLoad) {
            pendingLoad = true;
            pendingEvents = null;
        }

        if (headerView != null && headerHelperView != null) {
            // Alpha falls linearly as the factor moves away from 0 in either direction, for
            // example -0.25 and 0.25 both give 0.75.
            final float alpha = factor < 0 ? factor + 1 : 1f - factor;
            final int height = headerView.getHeight();

            headerView.setAlpha(alpha);
            // The main header fades and slides up by its height times (1 - alpha), 25% at alpha
            // 0.75, while the helper does the opposite.
            headerView.setTranslationY(-height * (1 - alpha));

            final int dayCount = headerView.getDayCount();
            // The helper shows the neighbouring block of dayCount days centred on the given day:
            // the earlier block for a negative factor and the later one otherwise.
            int firstIdx = centerJulianDay + (factor < 0 ? -dayCount : dayCount);
            int count = dayCount;

            // The helper's range is reset only when its first day changes, not on every zoom step.
            if (headerHelperView.getStartJulianDay() != firstIdx) {
                headerHelperView.onRangeChanged(
                        firstIdx,
                        firstIdx + count - 1,
                        -1,
                        headerView.getDayOffset(),
                        headerView.getDayWidths());
            }

            headerHelperView.setVisibility(View.VISIBLE);
            headerHelperView.setAlpha(1f - alpha);
            headerHelperView.setTranslationY(-height * alpha);
        }
    }

    /**
     * Sets the visible range around the given day and tells the grid. It returns whether the first
     * day moved, which onDayJumped uses to decide whether to reload.
     */
    private boolean updateDateRange(int julianDay)
    {
        final int previousFirstJulianDay = firstJulianDay;
        int firstDay;
        // One- and three-day views start on the given day; other counts start on the week start
        // from settings.
        if (dayCount == 1 || dayCount == 3) {
            firstDay = julianDay;
        } else {
            final Time t = TimeProviderHolder.provider.getCurrentTime();
            int firstDayOfWeek = settings.getWeekStart();
            final int weekStartOfSelectedDay = TimeProviderHolder.provider.toTimeWeekday(firstDayOfWeek);
            firstDay = JulianDayHelper.findWeekStartJulianDay(t, julianDay, weekStartOfSelectedDay);
        }

        firstJulianDay = firstDay;
        // With one day the last day is the given day, which here equals the first.
        lastJulianDay = dayCount > 1 ? firstJulianDay + dayCount - 1 : julianDay;

        activeJulianDay = julianDay;
        onActiveDayChanged(activeJulianDay);

        weekView.setDayRange(firstJulianDay, lastJulianDay);

        return previousFirstJulianDay != firstJulianDay;
    }

    @Override
    protected final void onDayJumped(int julianDay)
    {
        // A jump within the already shown range keeps the current data without restarting the
        // loader.
        if (updateDateRange(julianDay)) {
            final Bundle args = onLoadMore();
            getLoaderManager().restartLoader(STD_QUERY_ID, args, this);
        }
    }

    @Override
    protected final void applyTime(long time)
    {
    }

    @Override
    protected final void resetScrollState()
    {
        // Clears the remembered selection so the next reload does not reselect or reopen an event.
        selectedItemId = -1;
        weekView.setSelection(-1);
        allDayView.setSelectionByItemId(-1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The go-to-today item is added only while a selection is active.
        if (isSelectionActive()) {
            inflater.inflate(R.menu.navigate_to_today, menu);
            final MenuItem item = menu.findItem(R.id.action_gototoday);
            EcalActivity.updateTodayIcon(getActivity(), item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        // Refreshes the host reference before any action that may use it.
        refreshHost();

        switch (id) {
        case R.id.action_search:
            startActivity(new Intent(getActivity(), SearchActivity.class));
            return true;

        case R.id.action_refresh:
            ((EcalActivity) getActivity()).requestSync(getActivity());
            return true;

        case R.id.action_gotodate:
            EcalActivity.showDatePicker(getActivity(), activeJulianDay);
            return true;

        case R.id.action_gototoday:
            final int todayJulianDay = TimeProviderHolder.provider.getTodayJulianDay();
            // Jumping to today goes through the activity rather than this fragment's own jump.
            EcalActivity.sendJumpToDay(getActivity(), todayJulianDay);
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final void onWeekStartsChanged()
    {
        // A new week start can shift the first day of a week view. The range is reset here, but
        // the loader is not restarted.
        updateDateRange(activeJulianDay);
    }

    @Override
    protected final void onDayStartsChanged()
    {
        updateWorkHours();
    }

    @Override
    protected final void onDayEndsChanged()
    {
        updateWorkHours();
    }

    private void updateWorkHours()
    {
        // Settings can change before the view exists; in that case the hours are applied later,
        // from onViewCreated.
        if (weekView == null) return;
        int workdayStartsAtHour = settings.getDayStartHour();
        int workdayEndsAtHour = settings.getDayEndHour();
        weekView.setWorkdayStartsAtHour(workdayStartsAtHour);
        weekView.setWorkdayEndsAtHour(workdayEndsAtHour);
    }
}
