/*
 * Shows the user's events on two pages of a ViewPager, a default list and a detailed list, both
 * filled from one loader. buildLoaderArgs turns the mode, dayOffset, fixed range and query into
 * loader arguments, and reloadEvents restarts the loader with them. onLoadFinished copies the
 * result into events and passes it to both adapters, along with the load position from
 * computeLoadPosition. Scrolling to the end calls loadMore through RefreshCallback to widen the
 * window by 15 days. The search listeners move the mode into search and back, and applyQuery
 * reloads for each changed non-empty query.
 */
package com.telnetro.ecal;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class EventListFragment extends AbstractCalendarFragment
        implements LoaderManager.LoaderCallbacks<List<? extends EventInfo>>, AdapterView.OnItemClickListener {

    public static String LOADED_VIEW_KEY = "ListViewFragment.loadedView";

    /************************************************************************************************
     * Variables
     ***********************************************************************************************/

    public EventsAdapter defaultAdapter;
    /**
     * The detailed adapter uses view type 0 and is shown on the second page. defaultAdapter uses
     * view type 1 and is shown on the first page.
     */
    public EventsAdapter detailedAdapter;
    /**
     * Shared as scroll listener by both pages' lists; its onLoadMore calls loadMore unless mode is
     * 3.
     */
    EndlessScrollListener refreshListener;
    /**
     * Actual range mode.
     * <p/>
     * 0: None
     * 1: Range mode
     * 2: Search mode
     * 3: Fixed range
     */
    int mode = 0;

    /**
     * Mode before the search was started
     */
    int previousMode = 0;

    /**
     * Loaded events
     */
    List<EventInfo> events = new ArrayList<>();
    long scrollOffset;
    /**
     * Set in onAttach and cleared in onDetach, so onLoadFinished drops results that arrive while
     * no activity is attached.
     */
    boolean attached;
    /**
     * Current search text. It is set to empty when search opens and goes to the loader only in
     * mode 2.
     */
    String query;
    boolean searching;
    /**
     * Copy of events taken when search opens; it is restored to both adapters on collapse and then
     * set to null.
     */
    List<EventInfo> savedEvents;
    SharedPreferences prefs2;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Millisecond bounds, read only in fixed-range mode 3.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Loading offset in days.
     */
    private int dayOffset;
    private List<EventInfo> pendingEvents = new ArrayList<>();

    public EventListFragment() {
        super(R.color.activity_background_color);
    }

    public static EventListFragment newInstance(int day) {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putInt("activeDay", day);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    /************************************************************************************************
     * Lifecycle
     ***********************************************************************************************/

    @Override
    protected void onDayJumped(int day) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        EcalApplication.trackScreen(getActivity(), "/view/list/");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefs2 = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // ViewPager and strip
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The pager adapter reads defaultAdapter, detailedAdapter and refreshListener from this
        // fragment whenever it builds a page.
        viewPager.setAdapter(new EventPagerAdapter2(this, getResources()));

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.titles);
        tabStrip.setViewPager(viewPager);

        // Create the adapters.
        detailedAdapter = EventsAdapter.create(getActivity(), true);
        // Both adapters receive the same events; only the view type differs.
        detailedAdapter.setViewType(0);
        defaultAdapter = EventsAdapter.create(getActivity(), true);
        defaultAdapter.setViewType(1);


        refreshListener = new RefreshCallback(this);

        // Initialize loader
        Bundle args = buildLoaderArgs();
        // Mode is 0 here, so the first load covers 15 days from today and resets dayOffset.
        // forceLoad starts it at once.
        getLoaderManager().initLoader(0, args, this).forceLoad();
    }

    /************************************************************************************************
     * Search
     ***********************************************************************************************/

    final void applyQuery(String query) {
        // Does nothing unless search is open and the text changed. A non-empty query clears both
        // lists and reloads. An empty one only clears them, so nothing shows until text is typed.
        if (searching && !TextUtils.equals(query, this.query)) {
            // If zero-length just show nothing
            if (query.length() > 0) {
                detailedAdapter.clear();
                defaultAdapter.clear();

                this.query = query;
                reloadEvents();
            } else {
                detailedAdapter.clear();
                defaultAdapter.clear();
                this.query = query;
            }
        }
    }

    /************************************************************************************************
     * Event handling
     ***********************************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventListEntry item = (EventListEntry) parent.getAdapter().getItem(position);
        highlightItem(position);
        openEvent(item.event, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the loader with the current mode and offset.
        reloadEvents();
    }

    /************************************************************************************************
     * Interface
     ***********************************************************************************************/


    @Override
    public void onDateChanged(int julianDay) {

    }

    @Override
    public void updateTimeIndicator() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /************************************************************************************************
     * Loading
     ***********************************************************************************************/

    @Override
    public Loader<List<? extends EventInfo>> onCreateLoader(int id, Bundle args) {
        return new EventListLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<? extends EventInfo>> loader, List<? extends EventInfo> data) {
        if (attached) {
            events.clear();
            events.addAll(data);

            // Update adapters
            int startDay = TimeProviderHolder.provider.getTodayJulianDay();
            // The adapters get today as the start day and the mode-dependent load position as the
            // end.
            int loadDay = computeLoadPosition();
            defaultAdapter.setEvents(startDay, loadDay, events);
            detailedAdapter.setEvents(startDay, loadDay, events);

            // The first completed load moves mode 0 to range mode 1, so later reloads and scroll
            // paging keep dayOffset.
            if (mode == 0) {
                mode = 1;
            }
            // An empty range result widens the window by 15 days and loads again. This repeats for
            // each further empty result, until the window has grown by a year.
            if (data.isEmpty() && mode == 1 && dayOffset < 365) {
                loadMore();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<? extends EventInfo>> loader) {
        // Do nothing
    }

    /************************************************************************************************
     * Finish loading / show animation
     ***********************************************************************************************/

    final int computeLoadPosition() {
        // Returns the Julian day the adapters treat as the end of the loaded data. Example: today
        // is day 100 in range mode with dayOffset 30, giving 140. Search with the same offset
        // gives 191. Fixed mode uses the day of rangeEnd.
        int loadDay = TimeProviderHolder.provider.getJulianDayOfMillis(TimeProviderHolder.provider.currentTimeMillis());
        switch (mode) {
            // Mode 0 and any unlisted mode use today plus 10.
            default: // None
                loadDay += 10;
                break;

            case 1: // Range
                loadDay += 10;
                loadDay += dayOffset;
                break;

            case 3: // Fixed
                loadDay = TimeProviderHolder.provider.getJulianDayOfMillis(rangeEnd);
                break;

            case 2: // Search
                loadDay += 61;
                loadDay += dayOffset;
                break;
        }
        return loadDay;
    }

    private Bundle buildLoaderArgs() {
        // The second argument to buildArgs is a day count. Example: mode 1 with dayOffset 30 loads
        // 45 days from today, and search with dayOffset 15 loads 76 days plus the query. Fixed
        // mode loads from rangeStart's day for the number of days up to rangeEnd's day. Any other
        // mode leaves args null, and reloadEvents then does nothing.
        Bundle args = null;
        long currentMillis = TimeProviderHolder.provider.currentTimeMillis();
        int startDay = TimeProviderHolder.provider.getJulianDayOfMillis(currentMillis);
        switch (mode) {
            case 0: // None
                args = EventListLoader.buildArgs(startDay, 0 + 15);
                dayOffset = 0;
                break;

            case 1: // Range
                args = EventListLoader.buildArgs(startDay, (0 + 15) + dayOffset);
                break;

            case 3: // Fixed
                startDay = TimeProviderHolder.provider.getJulianDayOfMillis(rangeStart);
                args = EventListLoader.buildArgs(startDay,
                        TimeProviderHolder.provider.getJulianDayOfMillis(rangeEnd) - startDay);
                break;

            case 2: // Search
                args = EventListLoader.buildArgs(startDay, (0 + 61) + dayOffset, query);
                break;
        }
        return args;
    }

    /**
     * Restarts the loader to reload the events.
     */
    private void reloadEvents() {
        Bundle args = buildLoaderArgs();
        if (args != null) {
            // restartLoader replaces any load in flight for id 0 with one using the new arguments.
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    /**
     * Widens the window by 15 days and reloads. In mode 0 the rebuild resets dayOffset to 0, and
     * mode 3 ignores it, so the growth only has an effect in modes 1 and 2.
     */
    public final void loadMore() {
        dayOffset += 15;
        reloadEvents();
    }

    /************************************************************************************************
     * Menu and search
     ***********************************************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The hosting activity is cast to EcalActivity to request a sync.
            case R.id.action_refresh:
                ((EcalActivity) getActivity()).requestSync(getActivity());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The list menu and search view are added only while isSelectionActive returns true.
        if (isSelectionActive()) {
            inflater.inflate(R.menu.list_fragment, menu);
            MenuItem item = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.setQueryHint(getString(R.string.search_events));
                // Typed and submitted text goes through QueryTextListener to applyQuery. Expanding
                // and collapsing the item switches search mode in ExpandCollapseListener.
                searchView.setOnQueryTextListener(new QueryTextListener(this));
                MenuItemCompat.setOnActionExpandListener(item, new ExpandCollapseListener(this));
            }
        }
    }

    /************************************************************************************************
     * State
     ***********************************************************************************************/

    @Override
    protected void resetScrollState() {
        // Passes INVALID_POSITION to highlightItem for every page list.
        highlightItem(AdapterView.INVALID_POSITION);
    }

    private void highlightItem(int highlightedItem) {
        // Only pages the pager currently holds as children are touched. Each child is cast to the
        // list type that instantiateItem adds.
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            StickyListHeadersListView v = (StickyListHeadersListView) viewPager.getChildAt(i);
            v.getWrappedList().setItemChecked(highlightedItem, true);
        }
    }

    @Override
    protected void applyTime(long millis) {
        // Only stores the time; nothing else happens here.
        scrollOffset = millis;
    }

}
