/*
 * Checks the result of a message send and logs the status only when the send failed; a successful
 * send produces nothing.
 */
package com.telnetro.ecal;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

/**
 * Logs a message that the watch could not send.
 */
final class MessageResultCallback implements ResultCallback<MessageApi.SendMessageResult> {
    final MainActivity activity;

    MessageResultCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final MessageApi.SendMessageResult result) {
        // Any status that is not a success is logged, including its status text.
        if (!result.getStatus().isSuccess()) {
            Log.e("WearMainActivity", "Failed to send message: " + result.getStatus());
        }
    }
}
