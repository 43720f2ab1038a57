/*
 * Runs sync passes that fetch each due sku's ICS feed over HTTPS and copy its events into the
 * device calendar. onPerformSync gets the due skus from SyncManager and hands them to
 * syncCalendars. That method POSTs to each feed with an If-Modified-Since header and passes any
 * returned body to importIcs. importIcs finds or creates the matching calendar in the ApiCache,
 * queues event deletes and inserts in one batch, records the sync time and interval on the sku
 * row, and applies the batch. A broadcast ends each pass.
 */
package com.telnetro.ecal.iapsync;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;

import com.telnetro.calendar.ApiCache;
import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.R;
import com.telnetro.ecal.skuprovider.Sku;
import com.telnetro.ecal.skuprovider.SyncManager;
import com.telnetro.ecal.skuprovider.SyncUris;
import com.telnetro.ecal.util.choices.ColorPalette;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.EventUtils.IcsCalendarEvent;
import com.telnetro.ecal.util.Md5Hasher;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.icons.TlsSocketFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;

final class IcsCalendarSyncAdapter extends AbstractThreadedSyncAdapter {
    private Context context;
    /**
     * Built once per adapter; importIcs looks calendars up here and inserts new ones.
     */
    private final ApiCache calendarStore;

    public IcsCalendarSyncAdapter(final Context context) {
        // Passing true for autoInitialize lets the framework mark an account syncable when its
        // state is unknown.
        super(context, true);
        this.context = context;
        calendarStore = new ApiCache(this.context);
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority,
                                    ContentProviderClient provider, SyncResult syncResult) {
        try {
            if (false) {
                throw (OperationCanceledException) null;
            }
            // The account is only logged; the skus synced come from SyncManager, whatever the
            // account.
            Log.i("calendarstore", "performSync: " + account.toString());
            // query all skus for updates.
            final List<Sku> skus = SyncManager.getStaleSyncs(context);
            syncCalendars(skus);
        } catch (final OperationCanceledException e) {
            Log.w("CalendarsSyncAdapterService", "Sync cancelled: " + e.getMessage());
        }
    }

    private void syncCalendars(final List<Sku> skus) {
        for (Sku sku : skus) {
            final String name = sku.name;
            final String url = sku.url;
            final long id = sku.id;

            // A sku with no url is skipped before any request is made.
            if (url == null) {
                Log.w("CalendarSyncAdapter", "No url for sku: " + name + " skipping.");
                continue;
            }
            final SyncUrl syncUrl = new SyncUrl(url);

            CloseableHttpClient client = null;
            try {
                final long lastSync = sku.lastSync;
                String icsText = null;
                HttpResponse response;
                // A 3 s connect or 5 s read timeout ends as an IOException, caught below, and the
                // loop moves on to the next sku.
                RequestConfig timeouts = RequestConfig.custom().setConnectTimeout(3000).setSocketTimeout(5000).build();

                // A fresh client for each sku, closed in the finally block whether or not the
                // request succeeded.
                client = HttpClients.custom().setSSLSocketFactory(new TlsSocketFactory()).setDefaultRequestConfig(timeouts).build();
                final HttpPost postMethod = new HttpPost(syncUrl.url);
                // Formats lastSync as an HTTP date in GMT; lastSync 0 gives "Thu, 1 Jan 1970
                // 00:00:00 GMT", so the server should send the whole feed.
                final String lastSyncStrUTC = DateUtils.formatDate(new Date(lastSync), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                postMethod.addHeader("If-Modified-Since",lastSyncStrUTC);

                response = client.execute(postMethod);

                // 304 and any code from 400 up leave icsText null; any other code, such as 200,
                // reads the body as text.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                    icsText = null;
                } else if(response.getStatusLine().getStatusCode() >= 400) {
                    Log.e("calendarstore", "installCalendar error 400 on " + syncUrl.url);
                    icsText = null;
                } else {
                    icsText = EntityUtils.toString(response.getEntity());
                }
                // last_sync only changes inside importIcs, so after a 304 or an error the same
                // date is sent on the next pass.
                if (icsText != null) {
                    importIcs(id, name, url, icsText);
                }
            } catch (RuntimeException | IOException e) {
                Log.e("CalendarSyncAdapter", "_loadCalendar error : ", e);
            } finally {
                if (client != null) {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // Reached after every sku has been tried, even if all of them failed.
        Log.i("calendarstore", ">>>>>>>>> SYNC DONE");
        final Intent intent = new Intent(CalendarsSyncAdapterService.syncFinishedAction);
        context.sendBroadcast(intent);
    }

    /**
     * Writes one feed's events into its calendar; every exception is logged and swallowed, so
     * syncCalendars goes on with the next sku.
     */
    private void importIcs(long skuId, String skuName, String url, String calendarData) {
        try {
            final ApiCache calendarStore = this.calendarStore;
            // find the correct calendar
            final String key = "com.telnetro.ecal" + "#" + skuName + ":" + Md5Hasher.md5Hex(url);
            ApiCacheEntry calendar = calendarStore.findByOwner(key);
            if (calendar == null) {
                // a calendar imported from a file (ICSParseActivity) has its row's sku as key
                calendar = calendarStore.findByOwner(skuName);
            }
            final ArrayList<ContentProviderOperation> batch = new ArrayList<>();

            // With no match under either key, a new calendar is built from the feed's header,
            // named for the ICS account and stored.
            if (calendar == null) {
                Log.i("calendarstore", "No calendar found: " + key + ", creating calendar");
                calendar = EventUtils.parseCalendarInfo(context, calendarData, key);
                calendar.accountName = context.getString(R.string.calendar_ics_account_name);
                // Either of these two values is replaced with a random color from the palette.
                if(calendar.color == -20004001 || calendar.color == -1) {
                    calendar.color = new ColorPalette(context).pickRandomColor().value;
                }
                calendarStore.insert(calendar);
            } else {
                // Events with no uid in SYNC_DATA1 cannot be matched by the per-uid deletes below,
                // so all of them in this calendar are removed first.
                final String where =
                        "(" + CalendarContract.Events.SYNC_DATA1 + " IS NULL"
                                + " OR " + CalendarContract.Events.SYNC_DATA1 + "=\"\") AND " + CalendarContract.Events.CALENDAR_ID + "=" + calendar.id;
                batch.add(ContentProviderOperation.newDelete(CalendarContract.Events.CONTENT_URI)
                        .withSelection(where, null)
                        .build());
            }

            // Event times from the feed are read in the calendar's time zone.
            final TimeZone timeZone = calendar.timeZone;
            // The per-event operations go through this sync-adapter URI tagged with the account
            // name and the local account type; the delete above uses the plain URI.
            Uri eventUri = CalendarContract.Events.CONTENT_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendar.accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                    .build();

            // parse the ical file and queue its events
            calendar.context = context;
            final List<IcsCalendarEvent> events = EventUtils.parseIcsEvents(calendarData, timeZone);
            for (final IcsCalendarEvent event : events) {

                // Delete by uid, then insert, so an updated event replaces its old row; an event
                // marked deleted gets only the delete. Events missing from the feed are left
                // alone.
                batch.add(ContentProviderOperation.newDelete(eventUri)
                        .withSelection(CalendarContract.Events.SYNC_DATA1 + "=? AND "
                                        + CalendarContract.Events.CALENDAR_ID + "=?",
                                new String[]{event.uid, String.valueOf(calendar.id)})
                        .build());
                // Only add the event if it needs to be added.
                if (!event.deleted) {
                    // Set before toEventValues so the values carry the calendar id.
                    event.calendarId = calendar.id;
                    ContentValues values = EditableCalendarEvent.toEventValues(event);
                    batch.add(ContentProviderOperation.newInsert(eventUri).withValues(values).build());
                }
            }

            // Parsed again only to read the feed's sync interval.
            final ApiCacheEntry calendarInfo = EventUtils.parseCalendarInfo(context, calendarData, key);
            final long now = TimeProviderHolder.provider.currentTimeMillis();
            // record the sync interval and time for this sku
            final ContentResolver contentResolver = context.getContentResolver();
            final ContentValues urlValues = new ContentValues();
            urlValues.put("url", url);
            urlValues.put("interval", Integer.valueOf(calendarInfo.syncInterval));
            urlValues.put("last_sync", Long.valueOf(now));
            // Stores the url, the interval and the current time on the sku row whose _id is skuId.
            contentResolver.update(SyncUris.syncUri, urlValues, "_id=?", new String[]{String.valueOf(skuId)});

            // Applies the queued deletes and inserts in the order they were added.
            context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, batch);
        } catch (Exception ex) {
            Log.e("calendarstore", "importIcs Error: ", ex);
        }
    }

}
