/*
 * Completes InAppBilling setup once the bound service connects. It stores the service interface on
 * the helper, checks that API version 3 supports in-app items, records whether subscriptions are
 * supported, and then sets setupDone. Each connection ends with exactly one listener call carrying
 * the outcome. Because setupDone is only set on success, checkSetupDone keeps rejecting calls
 * after a failed check.
 */
package com.telnetro.ecal.billing.iab.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/** Finishes the setup of an {@link InAppBilling} once the billing service is bound. */
public final class BillingServiceConnection implements ServiceConnection {

    final InAppBilling helper;
    final OnSetupFinishedListener listener;

    public BillingServiceConnection(final InAppBilling helper, final OnSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        final InAppBilling helper = this.helper;
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        final String packageName = helper.context.getPackageName();
        try {
            // A non-zero code ends setup here: setupDone stays false and the listener gets that
            // code.
            final int response = helper.service.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                this.listener.onSetupFinished(new BillingCheckResult(response, "Error checking for billing v3 support."));
                return;
            }
            // Subscription support is only recorded; a failed check here does not fail setup.
            helper.subscriptionsSupported = helper.service.isBillingSupported(3, packageName, "subs") == 0;
            helper.setupDone = true;
        } catch (final RemoteException e) {
            // -1001 is the local code for a failed remote call during setup.
            this.listener.onSetupFinished(new BillingCheckResult(-1001, "RemoteException while setting up in-app billing."));
            return;
        }
        this.listener.onSetupFinished(new BillingCheckResult(0, "Setup successful."));
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        this.helper.logDebug("Billing service disconnected.");
        // Only the service reference is cleared; the other flags keep their values.
        this.helper.service = null;
    }
}
