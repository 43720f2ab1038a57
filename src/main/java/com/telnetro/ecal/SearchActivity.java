/*
 * Runs a text search over events from today onward and lists the hits in a sticky-header list.
 * setQuery stores the query and restarts loader 0 with a range of 61 days plus loadedCount.
 * onLoadFinished hands the loaded events to the EventsAdapter. loadMore widens that range by 15
 * days and reloads. A tapped row opens that event's details.
 */
package com.telnetro.ecal;

import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.telnetro.ecal.eventsadapter.EventListEntry;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Activity that displays search results for events and opens the
 * details of an event when the user selects an item.
 */
public class SearchActivity extends FacebookActivity
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Replaced by each finished load; visibleResults points at this same list, not at a copy.
     */
    private List<EventInfo> results = new ArrayList<>();
    private List<EventInfo> visibleResults;
    private EventsAdapter resultsAdapter;
    private String query;
    private StickyListHeadersListView listView;
    private EndlessScrollListener scrollListener;
    int loadedCount = 0; // The number of extra days loaded beyond the initial range.

    // Extends the loaded range by 15 days and reloads the results.
    void loadMore() {
        // After two calls loadedCount is 30, so the next load covers 61 + 30 = 91 days.
        loadedCount += 15;
        reloadResults();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (StickyListHeadersListView) findViewById(R.id.sticky_listview);
        resultsAdapter = EventsAdapter.create(this, true);
        resultsAdapter.setViewType(1);
        listView.setAdapter(resultsAdapter);
        listView.setOnItemClickListener(this);
        scrollListener = new SearchCallback(this);
        listView.setOnScrollListener(scrollListener);
        Bundle loaderArgs = createLoaderArgs();
        // query is still null here; forceLoad starts this first load right away.
        getLoaderManager().initLoader(0, loaderArgs, this).forceLoad();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        List<EventInfo> res = (List<EventInfo>) data;
        // Example: with loadedCount 15, endJulianDay is startJulianDay + 76, matching the length
        // that createLoaderArgs requested.
        int startJulianDay = TimeProviderHolder.provider.getJulianDayOfMillis(TimeProviderHolder.provider.currentTimeMillis());
        int today = TimeProviderHolder.provider.getTodayJulianDay();
        int endJulianDay = startJulianDay + 61 + loadedCount;
        // Clear then addAll replaces the old results, while the adapter receives the loader's list
        // res itself.
        results.clear();
        results.addAll(res);
        visibleResults = results;
        resultsAdapter.setEvents(today, endJulianDay, res);
    }

    private Bundle createLoaderArgs() {
        int startJulian = TimeProviderHolder.provider.getJulianDayOfMillis(TimeProviderHolder.provider.currentTimeMillis());
        // The day count starts at 61 and grows only through loadMore.
        int len = 61 + loadedCount;
        return EventListLoader.buildArgs(startJulian, len, query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Create the action view if the menu item doesn't provide one.
        if (searchView == null) {
            searchView = new SearchView(this);
            searchItem.setActionView(searchView);
        }

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.search_events));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        MenuItemCompat.setOnActionExpandListener(searchItem, new SearchMenuListener(this));
        // Opens the search field as soon as the menu is built, so the user can type without
        // tapping the icon first.
        searchItem.expandActionView();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * newQuery must not be null. An empty query clears the list and the stored query and
     * does not reload.
     */
    final void setQuery(String newQuery) {
        // An unchanged query does nothing, not even a scroll reset; loadedCount is never reset
        // here, so a new query keeps any range that loadMore already added.
        if (!TextUtils.equals(newQuery, query)) {
            if (newQuery.length() > 0) {
                // Clears old hits before restarting, so stale rows do not show while the new
                // search loads.
                resultsAdapter.clear();
                query = newQuery;
                reloadResults();
            } else {
                resultsAdapter.clear();
                query = newQuery;
            }
            // Runs for both non-empty and empty queries.
            scrollListener.resetScrollState();
        }
    }

    final void reloadResults() {
        Bundle loaderArgs = createLoaderArgs();
        if (loaderArgs != null) {
            getLoaderManager().restartLoader(0, loaderArgs, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Both the app's own home id and the platform's up button close the activity.
            case R.id.home:
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public Loader<List<? extends EventInfo>> onCreateLoader(int id, Bundle args) {
        return new EventListLoader(this, args);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the click position as a direct index into the adapter's items list.
        EventListEntry info = resultsAdapter.items.get(position);
        EventUtils.openEventDetails(SearchActivity.this, view, info.event);
    }
}
