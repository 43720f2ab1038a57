/*
 * Hosts a paged agenda: a ViewPager of AgendaView pages, where page 25000 holds the period of
 * activeDay and other pages are counted from it, plus a DailyEventsView that zooms in over a
 * clicked day. Loader 0 fetches events for the current page. When it finishes, loaders 2 and 3
 * fetch the next and previous periods unless already cached; their results go into loadedEvents by
 * page index and reach live pages through pageBindings. Loader 1 fetches one day for the daily
 * view. Clicking an already selected day zooms into it, and consumesBackPress zooms back out,
 * while subclasses supply the period arithmetic through the abstract methods.
 */
package com.telnetro.ecal.agendaview;

import android.animation.Animator;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;

import com.telnetro.ecal.AbstractCalendarFragment;
import com.telnetro.ecal.BackPressConsumer;
import com.telnetro.ecal.CalendarHostCallbacks;
import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.EventListLoader;
import com.telnetro.ecal.OnScrollChangedListener;
import com.telnetro.ecal.R;
import com.telnetro.ecal.SearchActivity;
import com.telnetro.ecal.SimpleDayHeader;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract host-fragment for the agenda view.
 * Hosts the necessary <code>ViewPager</code> and the
 * <code>DailyEventsView</code> for the selected day.
 */
public abstract class AbstractAgendaFragment extends AbstractCalendarFragment
        implements LoaderManager.LoaderCallbacks<List<? extends EventInfo>>,
        AdapterView.OnItemClickListener, AgendaCallbacks,
        DayEventsSource, BackPressConsumer {
    /**
     * Day whose events loader 1 is fetching; set by onDaySelected and read when that loader
     * finishes to fill dailyEvents.
     */
    int expandedDay;
    // the daily events view
    DailyEventsView dailyEvents;
    // the agenda view layout
    ViewGroup monthViewLayout;
    // the view pager containing the AgendaView pages
    ViewPager pager;
    // the currently selected agenda view
    AgendaView agendaView;
    // adapter is currently set to <AgendaAdapter> type
    AgendaAdapter agendaAdapter;
    // the day header showing the weekday names
    SimpleDayHeader dayHeader;
    // true in-between onAttach and onDetach
    boolean attached;
    // true when single day layout is active
    boolean zoomed;
    // the active day as julian day, read from the fragment arguments
    int activeDay;


    private AgendaPagerAdapter pagerAdapter;


    /**
     * Attached in AgendaPagerAdapter.setPrimaryItem to whichever page is current, so the day
     * header follows that page.
     */
    OnScrollChangedListener positionsListener = new AgendaPositionsListener(this);

    // the last tapped julian day
    int tappedJulianDay = -1;

    // animation listeners
    Animator.AnimatorListener hideDailyEventsListener = new HideDailyEventsListener(this);
    /**
     * hideDayViewListener ends the zoom-in by hiding the agenda layout; hideDailyEventsListener
     * ends the zoom-out by hiding dailyEvents.
     */
    Animator.AnimatorListener hideDayViewListener = new HideDayViewListener(this);

    // used for scenarios which require a temporary Time instance
    Time tempTime = new Time();

    /**
     * Event lists keyed by pager page index (25000 is activeDay's page), filled by loaders 0, 2
     * and 3 and read when pages are created or become current.
     */
    SparseArray<List<? extends EventInfo>> loadedEvents = new SparseArray<List<? extends EventInfo>>();
    public final String title;
    /**
     * Page layout inflated for each AgendaView page; fixed in the constructor.
     */
    public final int layoutRes;
	private Rect tempRect = new Rect();
    
    /**
     * Bindings of the pages currently instantiated: AgendaPagerAdapter adds one per page and
     * removes it on destroy, and neighbour loads are offered to all of them.
     */
    List<PageDataListener> pageBindings = new ArrayList<PageDataListener>();
	Handler handler2;

    public AbstractAgendaFragment(String title) {
        super(R.color.white);
        this.title = title;
        layoutRes = R.layout.pager_item_month_agenda;
        handler2 = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment must be created with arguments; Bundle.getInt gives 0 when the key is
        // missing.
        activeDay = arguments.getInt("activeDay");
        if (savedInstanceState != null) {
            // -1 means no day tapped yet; setPrimaryItem replaces it with activeDay.
            tappedJulianDay = savedInstanceState.getInt(AbstractAgendaFragment.TAPPED_JULIAN_DAY, -1);
        }
        setHasOptionsMenu(true);
    }

    private static final String TAPPED_JULIAN_DAY = "com.telnetro.ecal.agendaview.AbstractAgendaFragment.tappedJulianDay";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAPPED_JULIAN_DAY, tappedJulianDay);
    }

    @Override
    public final void onDateChanged(int julianDay) {
    }

    @Override
    public final void updateTimeIndicator() {
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement CalendarHostCallbacks; registering this fragment lets
        // back presses reach consumesBackPress.
        super.onAttach(activity);
        ((CalendarHostCallbacks)activity).addBackPressConsumer(this);
        // onLoadFinished drops results while this is false.
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host.addBackPressConsumer(null);
        attached = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int todayJulianDay = TimeProviderHolder.provider.getTodayJulianDay();
        monthViewLayout = (ViewGroup) view.findViewById(R.id.monthViewLayout);
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        dailyEvents = (DailyEventsView) view.findViewById(R.id.daily_events);
        dayHeader = (SimpleDayHeader) view.findViewById(R.id.monthview_header);
        if (null != dayHeader) {
            dayHeader.setShowDayNumbers(false);
        }

        // The pager adapter keeps this fragment and calls createAdapter, getJulianDayOffset and
        // julianDayForMonth while it builds pages.
        pagerAdapter = new AgendaPagerAdapter(this, activeDay, todayJulianDay, layoutRes, (byte) 0);

        pager.setAdapter(pagerAdapter);
        // Page 25000 is offset 0 from activeDay; starting in the middle of 49999 pages leaves room
        // to page both ways.
        pager.setCurrentItem(25000);

        // Loader 0 starts with a zero-day range; once a page becomes current, setPrimaryItem calls
        // restartLoaders with that page's real range.
        Bundle args = EventListLoader.buildArgs(0, 0);
        getLoaderManager().initLoader(0, args, this);

        dailyEvents.setOnCalendarItemClickListener(new EventClickListener(this));
        dailyEvents.setDayEventsLoader(this);
    }

    /**
     * Reloads the current page's range (firstJulianDay plus getCount days) through loader 0, whose
     * completion then requests the neighbours. Does nothing before a page is current or while no
     * activity is attached.
     */
    final void restartLoaders() {
        Activity activity = getActivity();
        if(activity != null && agendaAdapter != null){
            Bundle arg0 = EventListLoader.buildArgs(agendaAdapter.firstJulianDay, agendaAdapter.getCount());
            LoaderManager loaderManager = getLoaderManager();
            loaderManager.restartLoader(0, arg0, this);


            // Neighbour results are filed under the current page ±1 at delivery time, so a load
            // started for the old page would otherwise land under the new page's neighbour index.
            loaderManager.destroyLoader(3);
            loaderManager.destroyLoader(2);

        }

    }


    /**
     * Called by the pager adapter for each newly inflated page with today's julian day; recycled
     * pages keep the adapter they already have.
     */
    protected abstract AgendaAdapter createAdapter(int todayJulianDay);

    /**
     * Display daily events corresponding to the clicked day.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (zoomed) {
            // ignore if in single day view
            return;
        }

        // Position is the cell index within the page, e.g. firstJulianDay 2460000 and position 9
        // give day 2460009.
        int julianDay = agendaAdapter.firstJulianDay + position;

        boolean selectionMode = view.isSelected();

        // Clicking the cell that is already selected zooms into it; any other cell only becomes
        // the selection.
        if (selectionMode) {
        	
        	ViewGroup container = monthViewLayout;
    		Rect r = tempRect;
    		
    		r.set(0, 0, view.getWidth(), view.getHeight());
    		// Turns the cell bounds into monthViewLayout coordinates, so the center found below is
    		// where the zoom pivots.
    		container.offsetDescendantRectToMyCoords(view, r);

    		int centerX = r.centerX();
    		int centerY = r.centerY();
    		
            // animate the daily events view
            // get scale required to transform to 90% full-screen and then apply 2x effect
            final float scaleRequired = 0.90f * Math.min((float) container.getWidth() / r.width(), (float) container.getHeight() / r.height());
            
            List<EventInfo> eventsByJulianDay = agendaAdapter.getEventsByJulianDay(julianDay);
            // Zero margins make the daily view fill the fragment's root before it is animated in.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dailyEvents.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            ((ViewGroup)getView()).updateViewLayout(dailyEvents, layoutParams);
            
            // Worked example: container 1080x1600 and cell 150x200 give min(7.2, 8) = 7.2, times
            // 0.9 is 6.48; the daily view starts at 2/6.48 ≈ 0.31 and grows to 1 while fading in
            // over 300 ms.
            dailyEvents.setAlpha(0.0f);
            dailyEvents.setScaleX(2.0f/scaleRequired);
            dailyEvents.setScaleY(2.0f/scaleRequired);
            dailyEvents.setVisibility(View.VISIBLE);
            
            // When this ends, hideDayViewListener sets the agenda layout GONE, leaving only the
            // daily view.
            ViewPropertyAnimator animator = dailyEvents.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).
                    setListener(hideDayViewListener).translationX(0).translationY(0).setStartDelay(0).setDuration(300);
            if (Build.VERSION.SDK_INT >= 16) {
                animator.withLayer();
            }
            dailyEvents.setJulianDay(julianDay);
            // show the tapped day
            dailyEvents.setDayEvents(julianDay, eventsByJulianDay);


            int tx = container.getWidth()/2;
            int ty = container.getHeight()/2;

            // With the pivot on the cell center, translating by container center minus cell center
            // moves that cell to the middle while the layout scales by scaleRequired and dims to
            // 0.2 alpha.
            container.setPivotX(centerX);
            container.setPivotY(centerY);
            
            animator = container.animate().translationX(tx-centerX).translationY(ty-centerY).scaleX(scaleRequired).scaleY(scaleRequired).
                    alpha(0.2f).setDuration(300);
            if (Build.VERSION.SDK_INT >= 16) {
                animator.withLayer();
            }
            
            // Further cell clicks are ignored, and the next back press is consumed, until
            // consumesBackPress resets this.
            zoomed = true;

        } else {
            // select the clicked day
            agendaView.setSelection(position);
            // make the selected day the "active" day
            goToJulianDay(julianDay);
            selectDay(julianDay);
        }
    }

    /**
     * Makes julianDay the tapped day, navigates to it, hands cached events to dailyEvents and
     * moves the selection on every live page. Each page selects the tapped day-of-month within its
     * own anchor month.
     */
    void selectDay(int julianDay) {
        // use cached events
        List<EventInfo> eventsByJulianDay = agendaAdapter.getEventsByJulianDay(julianDay);
        // select day and send day events to listeners
        tappedJulianDay = julianDay;

        goToJulianDay(julianDay);

        // When no events are cached for the day, dailyEvents is not told.
        if (eventsByJulianDay != null) {
            dailyEvents.setDayEvents(julianDay, eventsByJulianDay);
        }
        // request a refresh for every visible page to take in
        // account the new selected day as active day
        AgendaPagerAdapter adapter = pagerAdapter;
        // Pages other than the current one are updated too, so neighbours already show the
        // matching selection when swiped in.
        for (AgendaView av : adapter.pageViews) {
            AgendaAdapter ada = (AgendaAdapter) av.getAdapter();

            adapter.fragment.tempTime.setJulianDay(ada.anchorJulianDay);
            int month = adapter.fragment.tempTime.month;
            int year = adapter.fragment.tempTime.year;

            // Keeps the tapped day-of-month but takes this page's month and year, e.g. tapped 15
            // March on a page anchored in April selects 15 April.
            int day = adapter.fragment.julianDayForMonth(month, year);

            // Converts the julian day to an index in this page, counted from its firstJulianDay.
            av.setSelection(day - ada.firstJulianDay);
        }
    }

    /**
     * @return true if consumed event.
     */
    @Override
    public final boolean consumesBackPress() {
        // Reverses the zoom: the agenda layout returns to normal scale, offset and opacity while
        // dailyEvents shrinks to zero and is then hidden by hideDailyEventsListener. Returns false
        // when not zoomed so the host handles the back press.
        boolean consumed = false;
        if (zoomed) {
            // the day view is currently expanded - revert to previous state
            ViewGroup monthView = monthViewLayout;
            monthView.animate().scaleX(1).scaleY(1).alpha(1.0f).
                translationY(0).translationX(0).
                setDuration(300);
            dailyEvents.animate().scaleX(0).scaleY(0).alpha(0).
                    setListener(hideDailyEventsListener).
                    setStartDelay(0).setDuration(300);
            // The zoom-in left the layout GONE, so it must be made visible for the reverse
            // animation to show.
            monthView.setVisibility(View.VISIBLE);
            zoomed = false;
            consumed = true;
        }
        return consumed;
    }

    @Override
    protected void onDayJumped(int julianDay) {
        // page offset of the day relative to the active day
        int position = getPageOffset(activeDay, julianDay);
        // keep track of the tapped day - influences the UI
        tappedJulianDay = julianDay;

        tempTime.setJulianDay(julianDay);

        pagerAdapter.notifyDataSetChanged();
        
        int currentItem = pager.getCurrentItem();
        position += 25000;
        
        // Already on the target page: only the selection changes. Otherwise the pager moves and
        // the loaders restart.
        if(position == currentItem) {
        	selectDay(julianDay);
        }else {
        	pager.setCurrentItem(position);	
        	
        	restartLoaders();
        }
    }

    @Override
    protected final void resetScrollState() {
        // no-op
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isSelectionActive()) {
            inflater.inflate(R.menu.navigate_to_today, menu);
            final MenuItem menuItem = menu.findItem(R.id.action_gototoday);
            Activity activity = getActivity();
            if (activity != null) {
                EcalActivity.updateTodayIcon(activity, menuItem);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;
        // refreshHost runs before every item, whether handled here or not.
        refreshHost();
        switch (id) {
            case R.id.action_gotodate:
                // The date picker opens at activeDay, not at the tapped day.
                EcalActivity.showDatePicker(getActivity(), activeDay);
                handled = true;
                break;
            case R.id.action_gototoday:
                EcalActivity.sendJumpToDay(getActivity(), TimeProviderHolder.provider.getTodayJulianDay());
                handled = true;
                break;
            case R.id.action_refresh:
                ((EcalActivity) getActivity()).requestSync(getActivity());
                handled = true;
                break;
            case R.id.action_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Called with the Time set to activeDay and a page offset; its result is used as a day inside
     * that page's period, both to anchor pages and to size neighbour loads.
     */
    protected abstract int getJulianDayOffset(Time time, int offset);

    /**
     * Returns the tapped day with month and year replaced. normalize rolls overflow forward:
     * tapped 31 January moved to February of a non-leap year gives 3 March.
     */
    int julianDayForMonth(int targetMonth, int targetYear) {
        tempTime.setJulianDay(tappedJulianDay);
        tempTime.month = targetMonth;
        tempTime.year = targetYear;
        long millis = tempTime.normalize(false);
        return TimeProviderHolder.provider.getJulianDayOfMillis(millis);
    }

    /**
     * getPeriodStart and getPeriodEnd bound the days loaded for a neighbour page; the end is
     * inclusive.
     */
    protected abstract int getPeriodEnd(int periodStart, int julianDay);

    protected abstract int getPeriodStart(int julianDay);

    /**
     * Number of pages between activeDay's page and the page holding julianDay; used by
     * onDayJumped.
     */
    protected abstract int getPageOffset(int activeDay, int julianDay);

    @Override
    public Loader<List<? extends EventInfo>> onCreateLoader(int id, Bundle args) {
        return new EventListLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<? extends EventInfo>> loader, List<? extends EventInfo> data) {
		// Results arriving after onDetach are dropped.
		if (!attached) {
			return;
		}

        int id = loader.getId();
        // Loader ids: 0 current page, 1 expanded day, 2 next page, 3 previous page.
        if (id == 0 ) {
            if(getActivity()!=null && agendaAdapter !=null){
                // The adapter is null until the first page becomes current; the data is cached
                // below either way.
                agendaAdapter.setEvents(data);
            }


            // cache the events of the current page
            int page = pager.getCurrentItem();
            // Cached under the page index current at delivery time.
            loadedEvents.put(page, data);
            int nextPage = pager.getCurrentItem() + 1;
            int backPage = pager.getCurrentItem() - 1;

            // Neighbour periods are requested only when not already cached. Each one lies one step
            // after or before the current page, whose offset from activeDay is page - 25000.
            List<? extends EventInfo> pageEvents = loadedEvents.get(nextPage);
            if (pageEvents == null) {
                tempTime.setJulianDay(activeDay);
                int day = getJulianDayOffset(tempTime, nextPage - 25000);
                int periodStart = getPeriodStart(day);
                int periodEnd = getPeriodEnd(periodStart, day);
                // Inclusive bounds: a period from 2460000 to 2460034 loads 35 days starting at
                // 2460000.
                int range = periodEnd - periodStart + 1;
                Bundle args = EventListLoader.buildArgs(periodStart, range);
                LoaderManager loaderManager = getLoaderManager();
                loaderManager.restartLoader(2, args, this);
            }

            tempTime.setJulianDay(activeDay);

            pageEvents = loadedEvents.get(backPage);
            if (pageEvents == null) {
                tempTime.setJulianDay(activeDay);
                int day = getJulianDayOffset(tempTime, backPage - 25000);
                int periodStart = getPeriodStart(day);
                int periodEnd = getPeriodEnd(periodStart, day);
                int range = periodEnd - periodStart + 1;
                Bundle args = EventListLoader.buildArgs(periodStart, range);
                LoaderManager loaderManager = getLoaderManager();
                loaderManager.restartLoader(3, args, this);
            }
        } else if(id == 1){
            // Single-day result requested by onDaySelected for expandedDay.
            dailyEvents.setDayEvents(expandedDay, data);
        } else if(id == 2){
            // Stored one past the current page and offered to every page binding; only the binding
            // with that index applies it.
            int page = pager.getCurrentItem() + 1;
            loadedEvents.put(page, data);

            for(PageDataListener binding : pageBindings){
                binding.onPageDataLoaded(page, data);
            }
            
        } else if(id == 3){
            int page = pager.getCurrentItem() - 1;
            loadedEvents.put(page, data);

            for(PageDataListener binding : pageBindings){
                binding.onPageDataLoaded(page, data);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<List<? extends EventInfo>> loader) {
    }


    @Override
    protected final void applyTime(long timeInMillis) {
        // Only records the time; the agenda does not move to it.
        lastTimeMillis = timeInMillis;
    }


    long lastTimeMillis;

    @Override
    public final void onDaySelected(int julianDay) {
        // Called by the daily view when it shows a day: reloads that day through loader 1, marks
        // it tapped and selects it in the current page.
        Bundle args = EventListLoader.buildArgs(julianDay, 1);
        expandedDay = julianDay;
        getLoaderManager().restartLoader(1, args, this);

        tappedJulianDay = julianDay;

        // Index counted from the current page's first day, e.g. 2460012 − 2460000 = 12.
        int dayIndex = julianDay - (agendaAdapter.firstJulianDay);
        agendaView.setSelection(dayIndex);
    }

    @Override
    public final List<EventInfo> getEventsForDay(int julianDay) {
        // Serves the daily view from the current page's cache without starting a load.
        return agendaAdapter.getEventsByJulianDay(julianDay);
    }

    @Override
    protected final void onWeekStartsChanged() {
        final int todayJulianDay = TimeProviderHolder.provider.getTodayJulianDay();
        final AgendaPagerAdapter adapter = pagerAdapter;
        // Only a changed today causes a refresh; with the default getItemPosition existing pages
        // are kept, so the new value reaches createAdapter for newly inflated pages.
        if (adapter.todayJulian != todayJulianDay) {
            adapter.todayJulian = todayJulianDay;
            adapter.notifyDataSetChanged();
        }
    }
}
