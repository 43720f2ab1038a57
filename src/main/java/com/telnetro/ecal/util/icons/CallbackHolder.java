package com.telnetro.ecal.util.icons;

import android.content.Context;

/**
 * Holds a context and the listener to notify.
 */
@Deprecated
public final class CallbackHolder {
    /**
     * This must be set before NotifyRunnable runs, because it is used without a null check.
     */
    public ActionCallback listener;
    public Context context;

    public CallbackHolder(Context context) {
        this.context = context;
    }
}
