/*
 * Relays handler messages to the activity: a message with what 0 makes EcalActivity.sendJumpToDay
 * jump to the day in arg1. Returning false lets the Handler's own handleMessage run as well.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler implements Handler.Callback {
    final EcalActivity activity;

    ActivityMessageHandler(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(final Message message) {
        if (message.what == 0)
        {
            EcalActivity.sendJumpToDay((Context) this.activity, message.arg1);
        }

        return false;
    }
}
