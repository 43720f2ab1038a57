package com.telnetro.ecal.preferences;

import com.android.volley.VolleyError;

/**
 * Told by the {@link FeedbackSender} how sending the feedback goes.
 */
public interface FeedbackCallback {

    void onStarted();

    void onFinished();

    void onError(VolleyError error);
}
