/*
 * Shows the user's calendars grouped by account and applies a color chosen for one of them. A
 * loader delivers the calendars to onLoadFinished, which turns them into one flat list of account
 * headers, spacers and calendar rows for the adapter. The picker dialog, tagged "color_picker",
 * reports the chosen color name through onLocationSelected. That method writes it to the calendar
 * row with id pickedCalendarId. pickedCalendarId is saved and restored, so a picker that outlives
 * a recreation still updates the same calendar.
 */
package com.telnetro.ecal.preferences;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.widget.ListView;

import com.telnetro.ecal.BaseActivity;
import com.telnetro.ecal.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The {@link BaseActivity} that is displayed to users to set the colors for
 * the calendars that they can access.
 *
 */
public class ChooseCalendarsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<UserCalendar>>, LocationSelectionListener {
    /** The collator. */
    static Collator collator = Collator.getInstance();
    /** The current calendar id to pick a color for. */
    long pickedCalendarId;
    /** The ListView. */
    private ListView listView;
    /** The adapter. */
    CalendarListAdapter adapter;
    /** The update handler. */
    CalendarUpdateHandler calendarUpdater;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_calendars);
        getSupportActionBar().setTitle(getResources().getString(R.string.choose_calendars));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) this.findViewById(android.R.id.list);

        if (savedInstanceState != null) {
            // Restoring the id lets a picker dialog that is still open after recreation update the
            // calendar it was opened for.
            pickedCalendarId = savedInstanceState.getLong("picking_color_for_calendar_id");
        }

        // If the dialog is still opened, re-attach this listener.
        CalendarColorPickerDialogFragment dialog = (CalendarColorPickerDialogFragment) getFragmentManager().findFragmentByTag("color_picker");
        // The fragment manager restores the dialog, but listener is a plain field and is not
        // saved. Without setting it again here, pressing OK would notify nobody.
        if (dialog != null) {
            dialog.listener = this;
        }

        // Create the adapter and attach it to the list.
        adapter = new CalendarListAdapter(this);
        listView.setAdapter(adapter);

        // Initialize the loader.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("picking_color_for_calendar_id", pickedCalendarId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<List<UserCalendar>> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is used, so every id gets the same calendar loader.
        return new CalendarListLoader(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<List<UserCalendar>> loader, List<UserCalendar> data) {
        CalendarListAdapter adapter = this.adapter;
        // TreeMap keeps the account names in their natural String order, so the sections come out
        // in that order.
        Map<String, List<UserCalendar>> secondarySorted = new TreeMap<String, List<UserCalendar>>();

        boolean firstAccount = true;
        for (UserCalendar userCalendar : data) {
            List<UserCalendar> sameAccountCalendars = secondarySorted.get(userCalendar.accountName);
            if (sameAccountCalendars == null) {
                sameAccountCalendars = new ArrayList<UserCalendar>();
                secondarySorted.put(userCalendar.accountName, sameAccountCalendars);
            }
            sameAccountCalendars.add(userCalendar);
        }

        // Sort by calendar name.
        long id = Long.MIN_VALUE;
        List<CalendarSortItem> sorted = new ArrayList<CalendarSortItem>();
        for (String accountName : secondarySorted.keySet()) {
            id++;
            // Add some dummy spacing between the sections.
            if (!firstAccount) {
                // A spacer goes before every header except the first, so there is no leading gap.
                sorted.add(new CalendarSortItem(CalendarSortItem.SORT_KIND_THIRD, null, id, null));
                id++;
            }
            firstAccount = false;
            sorted.add(new CalendarSortItem(CalendarSortItem.SORT_KIND_SECOND, null, id, accountName));
            List<UserCalendar> allAccountCalendars = secondarySorted.get(accountName);
            // Only the calendars inside each account are sorted here; the accounts are already
            // ordered by the map.
            Collections.sort(allAccountCalendars, new CalendarNameComparator(adapter));
            int calendarCount = allAccountCalendars.size();
            for (int a=0; a<calendarCount; a++) {
                UserCalendar calendar = allAccountCalendars.get(a);
                // Calendar rows use the provider's calendarId as their id and the calendar name as
                // their label.
                sorted.add(new CalendarSortItem(CalendarSortItem.SORT_KIND_FIRST, calendar, calendar.calendarId, calendar.name));
            }
        }
        // The adapter keeps its own list, so its contents are replaced in place and then redrawn
        // through notifyDataSetChanged.
        adapter.calendars.clear();
        adapter.calendars.addAll(sorted);
        adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<List<UserCalendar>> loader) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLocationSelected(String location) {
        if (calendarUpdater == null) {
            // The handler is created on the first selection and reused for later ones.
            calendarUpdater = new CalendarUpdateHandler(this, getContentResolver());
        }

        // Fetch a calendar url.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, pickedCalendarId);
        // Set the values.
        ContentValues values = new ContentValues();
        // The picker passes the chosen colorName, which is stored as the calendar's color index.
        // The update runs asynchronously on the single row named by the uri, so it needs no
        // selection.
        values.put("calendar_color_index", location);
        // Start the update.
        calendarUpdater.startUpdate(0, null, uri, values, null, null);
    }
}
