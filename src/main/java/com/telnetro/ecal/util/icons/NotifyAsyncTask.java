package com.telnetro.ecal.util.icons;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.util.Log;

import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.EditableCalendarEvent;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.EventUtils.IcsCalendarEvent;

import java.util.ArrayList;

/**
 * Inserts the events of ics data into its calendar in the background, then notifies the listener on
 * the UI thread.
 */
public final class NotifyAsyncTask extends AsyncTask<Object, Void, Object> {
    final CallbackHolder holder;
    private int status = 0;
    private String calendarName;
    private ApiCacheEntry calendar;


    @Override
    protected Object doInBackground(Object... params) {
        // calendarName holds the ics data; deleted events are left out, each event keeps its UID
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // the UID goes to SYNC_DATA1, which the provider takes from the calendar's sync adapter alone
        final Uri events = CalendarContract.Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendar.accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, calendar.accountType).build();
        for (IcsCalendarEvent event : EventUtils.parseIcsEvents(calendarName, calendar.timeZone)) {
            if (!event.deleted) {
                event.calendarId = calendar.id;
                batch.add(ContentProviderOperation.newInsert(events)
                        .withValues(EditableCalendarEvent.toEventValues(event)).build());
            }
        }
        try {
            holder.context.getContentResolver().applyBatch(CalendarContract.AUTHORITY, batch);
        } catch (Exception e) {
            Log.e("NotifyAsyncTask", "ics import failed", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Object boolResult) {
        super.onPostExecute((Boolean) boolResult);
        // The holder's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) holder.context;
        // onPostExecute already runs on the UI thread, so runOnUiThread runs the runnable right
        // away.
        activity.runOnUiThread(new NotifyRunnable(this));
    }

    public NotifyAsyncTask(CallbackHolder holder, String message, ApiCacheEntry calendar) {
        super();
        this.holder = holder;
        this.calendarName = message;
        this.calendar = calendar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        status = 0;
    }
}
