package com.telnetro.ecal.util.icons;

import android.app.Activity;
import android.os.AsyncTask;

import com.telnetro.calendar.ApiCacheEntry;

/**
 * Background task that notifies the listener on the UI thread when done.
 */
public final class NotifyAsyncTask extends AsyncTask<Object, Void, Object> {
    final CallbackHolder holder;
    private int status = 0;
    private String calendarName;
    private ApiCacheEntry calendar;


    @Override
    protected Object doInBackground(Object... params) {
        // There is no background work, so the result is always true.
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
