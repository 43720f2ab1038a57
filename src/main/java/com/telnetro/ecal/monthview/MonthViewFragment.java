/*
 * Shows a paged month grid alongside a sticky-header event list and keeps the two in step.
 * onViewCreated builds the MonthPagerAdapter at position 600 around activeDay; the adapter's
 * setPrimaryItem hands the visible MonthView to this fragment and restarts the event loader, and
 * onLoadFinished turns the loader's result into list entries through populateEvents. Day taps,
 * date jumps and top or bottom swipe-refresh all end in selectDayAndScroll, which moves the pager
 * by a month offset and selects the day. tappedJulianDay, monthDay and the shared time field carry
 * the selection between these paths, and ignoreScroll keeps the scroll listener from overriding a
 * programmatic jump.
 */
package com.telnetro.ecal.monthview;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telnetro.ecal.AbstractCalendarFragment;
import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.EcalApplication;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventListAdapter;
import com.telnetro.ecal.EventListLoader;
import com.telnetro.ecal.R;
import com.telnetro.ecal.SearchActivity;
import com.telnetro.ecal.SimpleDayHeader;
import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.weather.DayForecast;
import com.telnetro.ecal.weather.WeatherChangeListener;
import com.telnetro.ecal.weather.WeatherChangeNotifier;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class MonthViewFragment extends AbstractCalendarFragment implements
        LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
        DayTapListener, WeatherChangeListener, SwipyRefreshLayout.OnRefreshListener {

    static final String TAG = "MonthViewFragment";
    private static final String STATE_TAPPED_DAY =
            "com.telnetro.ecal.monthview.MonthViewFragment.tappedJulianDay";
    long timeMillis;
    /**
     * The selected Julian day, -1 until something selects one; it is saved and restored across
     * recreation.
     */
    int tappedJulianDay = -1;
    /**
     * Scratch Time shared by selectDay, monthOffset and julianDayFor; onCreate sets it to UTC, and
     * every use overwrites it.
     */
    Time time = TimeProviderHolder.provider.getCurrentTime();

    /**
     * The page the pager last made primary; it is null until the first setPrimaryItem call.
     */
    MonthView monthView;
    /**
     * Lets onLoadFinished drop results that arrive after onDetach.
     */
    boolean attached;
    SwipyRefreshLayout refreshLayout;
    EventListAdapter adapter;
    StickyListHeadersListView listView;
    TextView emptyView;
    /**
     * Set before a programmatic list jump; MonthScrollListener clears it on the next scroll, and
     * onLoadFinished reads it to keep the tapped day instead of the default day.
     */
    boolean ignoreScroll = false;
    /**
     * Day of month carried across page changes, so that julianDayFor lands on the same date in
     * another month.
     */
    int monthDay = -1;
    LayoutAnimationController layoutAnimation;
    Calendar calendar;
    SparseArray<DayForecast> weatherData;

    Handler handler = new Handler();

    private Time zoneTime = TimeProviderHolder.provider.getCurrentTime();
    private MonthPagerAdapter pagerAdapter;
    private boolean weatherEnabled;
    private boolean skipAnimation;
    SimpleDayHeader dayHeader;
    ViewPager viewPager;
    MonthScrollListener scrollListener = new MonthScrollListener(this);
    /**
     * Julian day passed through newInstance; it picks the start month and is the preferred
     * selection in onLoadFinished.
     */
    int activeDay;

    public MonthViewFragment() {
        super(R.color.white);
    }

    public static MonthViewFragment newInstance(final int activeDay) {
        MonthViewFragment instance = new MonthViewFragment();
        Bundle args = new Bundle();
        args.putInt("activeDay", activeDay);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments bundle that newInstance sets.
        activeDay = getArguments().getInt("activeDay");
        if (savedInstanceState != null) {
            // Restores the selection after recreation, or -1 when none was saved.
            tappedJulianDay = savedInstanceState.getInt(STATE_TAPPED_DAY, -1);
        }

        setHasOptionsMenu(true);

        calendar = TimeProviderHolder.provider.getCalendar();
        calendar.setTimeInMillis(TimeProviderHolder.getProvider().currentTimeMillis());
        time.timezone = "UTC";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_TAPPED_DAY, tappedJulianDay);
    }

    @Override
    public void onDateChanged(int julianDay) {

    }

    @Override
    public void updateTimeIndicator() {

    }

    @Override
    public void onStart() {
        super.onStart();

        EcalApplication.trackScreen(getActivity(), "/view/month/");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        attached = true;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        weatherEnabled = sp.getBoolean("pref_weather_enabled", true);

        // Paired with the unregister call in onDetach, so weather change callbacks only arrive
        // while the fragment is attached.
        WeatherChangeNotifier.register(activity, this);

        loadWeather();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        WeatherChangeNotifier.unregister(getActivity(), this);

        attached = false;
    }

    @Override
    public void onWeatherChanged() {
        loadWeather();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month_view, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);

        dayHeader = (SimpleDayHeader) view.findViewById(R.id.monthview_header);

        listView = (StickyListHeadersListView) view.findViewById(R.id.month_listview);
        adapter = EventListAdapter.create(getActivity());

        listView.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);

        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.main, R.color.main_dark);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setOnRefreshListener(this);

        dayHeader.setShowDayNumbers(false);

        // Only in portrait is the pager resized, through PagerHeightListener, to a share of the
        // layout's height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.addOnLayoutChangeListener(new PagerHeightListener(this));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int firstDayOfWeek = settings.getWeekStart();

        // time is in UTC since onCreate, so monthDay is the active day's day of month in UTC.
        time.setJulianDay(activeDay);
        monthDay = time.monthDay;

        pagerAdapter = new MonthPagerAdapter(this, activeDay, firstDayOfWeek);
        viewPager.setAdapter(pagerAdapter);
        // Position 600 maps to the adapter's start month, so the pager opens on the month of
        // activeDay.
        viewPager.setCurrentItem(600);
    }

    /**
     * rebuilds the adapter's flat list. Each event gets one item for every day it covers inside
     * startRange..endRange. Items are grouped per day in eventsByDay and then flattened. Null
     * events only reset the list, with no selection, scrolling or animation
     */
    private void populateEvents(int startRange, int endRange, int dayToSelect,
                                List<? extends EventInfo> events) {
        boolean doAnim;

        if (events == null) {
            adapter.clear();
            doAnim = false;
        } else {
            // Animation plays for every non-null result unless skipAnimation is set.
            doAnim = !skipAnimation;
            adapter.clear();

            // items and eventsByDay are emptied explicitly as well, so the rebuild starts from
            // nothing.
            adapter.items.clear();
            adapter.eventsByDay.clear();

            int count = events == null ? 0 : events.size();
            for (int i = 0; i < count; i++) {
                EventInfo event = events.get(i);
                int day = event.getStartDay();
                int lastDay = event.getEndDay();

                // an event spanning several days gets an entry for each of its days within the range
                for (; day <= lastDay; day++) {
                    // Days before the range are skipped while the loop goes on, and the first day
                    // past the range ends the loop; for example, an event from day 98 to 103 with
                    // range 100..101 yields entries for days 100 and 101 only.
                    if (day < startRange) {
                        continue;
                    }
                    if (day > endRange) {
                        break;
                    }

                    boolean isToday = day == TimeProviderHolder.provider.getTodayJulianDay();
                    boolean firstOfDay = false;
                    // A missing list means this is the first entry for that day.
                    List<EventListEntry> dayItems = adapter.eventsByDay.get(day);
                    if (dayItems == null) {
                        dayItems = new ArrayList<EventListEntry>();
                        adapter.eventsByDay.put(day, dayItems);
                        firstOfDay = true;
                    }

                    EventListEntry item = new EventListEntry();
                    item.event = event;
                    item.today = isToday;

                    // only the first entry of a day carries the day header
                    if (firstOfDay) {
                        // adapter.now is shared and is overwritten here
                        Time headerTime = adapter.now;
                        headerTime.setJulianDay(day);
                        long millis = headerTime.toMillis(false);
                        item.dayLabel = DateUtils.formatDateTime(adapter.context, millis,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY);
                    }

                    if (event.isAllDay()) {
                        item.allDay = true;
                    }

                    // Both flags compare the day with the event's own bounds, not with the range;
                    // for an event from day 3 to day 5, day 3 gets its start time and an ellipsis
                    // end, day 4 gets the all-day label, and day 5 gets an ellipsis start and its
                    // end time.
                    boolean startedBefore = day > event.getStartDay();
                    boolean endsAfter = day < event.getEndDay();

                    // days strictly inside a multi-day event are shown as all day
                    if (startedBefore && endsAfter) {
                        item.allDayLabel = adapter.context.getString(R.string.all_day);
                    } else if (!event.isAllDay()) {
                        // an all-day event has no times to format
                        String start = startedBefore ? "\u2026"
                                : EventUtils.formatStartTime(adapter.context, event);
                        String end = endsAfter ? "\u2026"
                                : EventUtils.formatEndTime(adapter.context, event);
                        item.startTime = start;
                        item.endTime = end;
                    }

                    item.julianDay = day;
                    dayItems.add(item);
                }
            }

            // Concatenates the per-day lists in the map's index order and then empties the map, so
            // items alone backs the list afterwards.
            int days = adapter.eventsByDay.size();
            for (int i = 0; i < days; i++) {
                adapter.items.addAll(adapter.eventsByDay.valueAt(i));
            }
            adapter.eventsByDay.clear();
            adapter.notifyDataSetChanged();

            // ignoreScroll is set after selecting, so the list jump that follows doesn't reselect
            // a day from the top entry.
            selectDay(dayToSelect);

            ignoreScroll = true;
            scrollListTo(dayToSelect);
        }

        if (doAnim) {
            // The animation is built once and reused: a 50 ms fade and a 130 ms scale up from half
            // size around each item's centre, with each child's start staggered by half an
            // animation duration.
            if (layoutAnimation == null) {
                AnimationSet set = new AnimationSet(true);
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(50);
                set.addAnimation(animation);

                animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(130);
                set.addAnimation(animation);

                layoutAnimation = new LayoutAnimationController(set, 0.5f);
                listView.setLayoutAnimation(layoutAnimation);
            }
            listView.startLayoutAnimation();
        }
    }

    @Override
    public void onDayTapped(int julianDay) {
        // An offset of zero keeps the pager where it is and only scrolls the list.
        int monthOffset = monthOffset(julianDay);
        selectDayAndScroll(julianDay, monthOffset);
    }

    private void selectDayAndScroll(int julianDay, int dir) {
        if (monthView == null) {
            return;
        }

        // Set before anything moves, so the scrolls caused by the page change or the selection
        // keep this day.
        ignoreScroll = true;

        boolean moved = scrollPagerBy(dir);
        selectDay(julianDay);

        // When the page changed, the new page's load result scrolls the list to tappedJulianDay,
        // since ignoreScroll is still set; otherwise the list scrolls here.
        if (!moved) {
            scrollListTo(julianDay);
        }
    }

    /**
     * Updates the grid selection, tappedJulianDay and monthDay together; it does nothing until
     * some MonthView is primary.
     */
    void selectDay(int julianDay) {
        if (monthView != null) {
            monthView.selectJulianDay(julianDay);
            tappedJulianDay = julianDay;
            time.setJulianDay(julianDay);
            monthDay = time.monthDay;
            goToJulianDay(julianDay);
            skipAnimation = false;
        }

    }

    @Override
    protected void onDayJumped(int julianDay) {
        if (monthView != null) {
            // Set first so list scrolls triggered by the jump don't override the chosen day.
            ignoreScroll = true;
            int dir = monthOffset(julianDay);

            if (scrollPagerBy(dir)) {
                int index = julianDay - monthView.julianStartDay;
                monthView.eventsByDay.get(index);
                Log.i("MonthView", "onJumpToDay call onDayTapped");
                onDayTapped(julianDay);
            } else {
                Log.i("MonthView", "onJumpToDay call onDayTapped else");
                onDayTapped(julianDay);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int monthOffset(int julianDay) {
        Time first = new Time();
        first.set(0, 0, 12, 1, monthView.getCurrentMonth(), monthView.getCurrentYear());

        Time last = new Time();
        // getActualMaximum gives the length of the visible month, so last is its final day.
        last.set(0, 0, 12, first.getActualMaximum(Time.MONTH_DAY), first.month, first.year);

        long millis = first.toMillis(false);
        int firstJulianDate = Time.getJulianDay(millis, 0);

        millis = last.toMillis(false);
        int lastJulianDate = Time.getJulianDay(millis, 0);

        int tappedDay = tappedJulianDay;
        // Reuses the shared time field, overwriting its previous value.
        Time time = this.time;

        int dir = 0;

        if (julianDay != tappedDay && (julianDay < firstJulianDate || julianDay > lastJulianDate)) {
            time.setJulianDay(tappedDay);
            int month1 = time.month;
            int year1 = time.year;

            time.setJulianDay(julianDay);
            int month2 = time.month;
            int year2 = time.year;

            if (month2 != month1 || year2 != year1) {
                dir = 12 * (year2 - year1) + (month2 - month1);
            }
        }

        return dir;
    }

    /**
     * Returns false only when dir is zero, which callers use to tell whether a page change is
     * pending.
     */
    private boolean scrollPagerBy(int dir) {
        int currentItem = viewPager.getCurrentItem();
        int newItem = currentItem + dir;

        boolean pageChanged;
        if (newItem == currentItem) {
            pageChanged = false;
        } else {
            viewPager.setCurrentItem(newItem);
            pageChanged = true;
        }

        return pageChanged;
    }

    // selects the first list entry on or after the given day
    private void scrollListTo(int dayToSelect) {
        List<EventListEntry> items = adapter.items;
        int count = items.size();
        int selection = -1;
        for (int i = 0; i < count; i++) {
            if (items.get(i).julianDay >= dayToSelect) {
                selection = i;
                break;
            }
        }
        // If every entry falls before the day, the list position stays unchanged.
        if (selection != -1) {
            listView.setSelection(selection);
        }
    }

    @Override
    protected void resetScrollState() {
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The go-to-today action is offered only while a selection is active and an activity is
        // present.
        if (isSelectionActive() && getActivity() != null) {

            inflater.inflate(R.menu.navigate_to_today, menu);

            final MenuItem gototoday = menu.findItem(R.id.action_gototoday);
            EcalActivity.updateTodayIcon(getActivity(), gototoday);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        // refreshHost runs for every selected item, before dispatch.
        refreshHost();
        switch (itemId) {
            case R.id.action_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                return true;
            case R.id.action_refresh:
                ((EcalActivity) getActivity()).requestSync(getActivity());
                return true;
            case R.id.action_gotodate:
                EcalActivity.showDatePicker(getActivity(), tappedJulianDay);
                return true;
            case R.id.action_gototoday:
                EcalActivity.sendJumpToDay(getActivity(), TimeProviderHolder.provider
                        .getTodayJulianDay());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // calculates julianday visible in the visibleMonth
    int julianDayFor(int visibleMonth, int visibleYear) {
        // Starts from monthDay and steps back while normalizing spills into the next month or
        // year; for example, monthDay 31 in April normalizes to 1 May, so day drops to 30, which
        // stays in April.
        int day = monthDay;
        Time time = this.time;
        time.set(day, visibleMonth, visibleYear);
        time.normalize(true);

        while (time.month > visibleMonth || time.year > visibleYear) {
            --day;
            time.set(day, visibleMonth, visibleYear);
            time.normalize(true);
        }

        long millis = time.toMillis(false);
        return Time.getJulianDay(millis, 0);
    }

    @Override
    public Loader<List<? extends EventInfo>> onCreateLoader(int id, Bundle args) {
        EventListLoader eventListLoader = new EventListLoader(getActivity(), args);
        return eventListLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<? extends EventInfo> events = (List<? extends EventInfo>) data;

        // Results that arrive after onDetach are dropped.
        if (!attached) {
            return;
        }

        if (getActivity() != null && monthView != null) {
            monthView.setEvents(events);
        }

        final int dayToSelect;
        if (monthView != null) {
            int dayInVisibleMonth;
            // The comparisons are strict, so an activeDay on the first or last day of the page's
            // range also falls back to the first of the month.
            if (activeDay > monthView.getJulianStartDay() &&
                    activeDay < monthView.getJulianEndDay()) {

                dayInVisibleMonth = activeDay;
            } else {
                // fall back to the first day of the visible month
                int month = monthView.getCurrentMonth();
                int year = monthView.getCurrentYear();

                Time time = TimeProviderHolder.provider.getCurrentTime();
                time.set(1, month, year);
                time.normalize(true);

                long millis = time.toMillis(false);
                dayInVisibleMonth = TimeProviderHolder.provider.getJulianDayOfMillis(millis);
            }

            // After a tap or jump ignoreScroll is still set, so the tapped day takes priority over
            // the default day.
            dayToSelect = ignoreScroll ? tappedJulianDay : dayInVisibleMonth;
            final int startRange = monthView.getJulianStartDay();
            final int endRange = monthView.getJulianEndDay();
            populateEvents(startRange, endRange, dayToSelect, events);
        } else {
            // With no page yet, the list is only cleared, with no selection.
            populateEvents(-1, -1, -1, null);
        }

        // Replaces the loading text set when the loader was restarted.
        emptyView.setText(R.string.no_events);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void applyTime(final long timeInMillis) {
        timeMillis = timeInMillis;
    }

    @Override
    protected void onWeekStartsChanged() {
        final int firstDayOfWeek = settings.getWeekStart();
        final int currentItem = viewPager.getCurrentItem();

        // Detaching and reattaching the adapter makes the pager build its pages again, and those
        // pages read the new firstDayOfWeek; the previous position is restored afterwards.
        viewPager.setAdapter(null);
        MonthPagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter.firstDayOfWeek != firstDayOfWeek) {
            pagerAdapter.firstDayOfWeek = firstDayOfWeek;
            pagerAdapter.notifyDataSetChanged();
        }
        viewPager.setAdapter(this.pagerAdapter);

        viewPager.setCurrentItem(currentItem);
    }

    private void loadWeather() {
        Context context = getActivity();
        // The task writes its result into weatherData when it finishes.
        new MonthWeatherLoadTask(this, context).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventListEntry item = (EventListEntry) parent.getAdapter().getItem(position);

        openEvent(item.event, view);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // With no page there is nothing to move, but the refresh indicator still has to stop.
        if (monthView == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // TOP selects the day before the page's range and moves one page back; BOTTOM selects the
        // day after it and moves one page forward; any other direction reselects tappedJulianDay
        // without moving.
        int dayToTap = tappedJulianDay;
        int dir = 0;
        switch (direction) {
            case TOP:
                dayToTap = monthView.getJulianStartDay() - 1;
                dir = -1;
                break;
            case BOTTOM:
                dayToTap = monthView.getJulianEndDay() + 1;
                dir = 1;
                break;
        }

        selectDayAndScroll(dayToTap, dir);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // A page change ends any refresh indicator still showing from a pull.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
