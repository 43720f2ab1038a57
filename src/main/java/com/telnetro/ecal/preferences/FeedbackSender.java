/*
 * Owns a Volley request queue and serves as both listeners of a request, forwarding success and
 * failure to the FeedbackCallback.
 */
package com.telnetro.ecal.preferences;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * Holds the Volley queue that sends the feedback, and passes the server's answer to the callback.
 */
final class FeedbackSender implements Response.Listener<String>, Response.ErrorListener {

    final RequestQueue requestQueue;
    final FeedbackCallback callback;

    FeedbackSender(Context context, FeedbackCallback callback) {
        // Built on the application context so the queue does not hold on to the activity.
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        // The response body is ignored; any successful answer counts as finished.
        callback.onFinished();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
