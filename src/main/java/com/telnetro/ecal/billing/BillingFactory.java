/*
 * Single creation point for billing helpers; it returns a GoogleBillingHelper built with the given
 * context and setup listener.
 */
package com.telnetro.ecal.billing;

import android.content.Context;

public final class BillingFactory {

    public static BillingHelper create(final Context context, final SetupListener listener) {
        return new GoogleBillingHelper(context, listener);
    }
}
