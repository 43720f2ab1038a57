/*
 * Shared base for billing helpers. It receives the billing setup result, logs it and forwards it
 * to the SetupListener. A purchase request becomes a launchPurchase call with item type inapp,
 * wrapped in a PurchaseFinishedListener that maps the outcome onto a PurchaseCallback; subclasses
 * supply launchPurchase and the remaining setup and provider methods.
 */
package com.telnetro.ecal.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telnetro.ecal.billing.iab.util.BillingCheckResult;
import com.telnetro.ecal.billing.iab.util.OnPurchaseFinishedListener;
import com.telnetro.ecal.billing.iab.util.OnSetupFinishedListener;

public abstract class BaseBillingHelper implements OnSetupFinishedListener, BillingProvider, BillingHelper {

    private SetupListener listener;
    final Context context;

    BaseBillingHelper(final Context context, final SetupListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onSetupFinished(BillingCheckResult result) {
        if (!result.isSuccess()) {
            Log.e("iab", "onIabSetupFinished failure" + result.toString());
        } else {
            Log.i("iab", "onIabSetupFinished successful");
        }
        // On success the listener gets this helper as the provider; on failure it gets null, so
        // the listener must check before using it.
        if (result.isSuccess()) {
            listener.onSetupFinished(result, this);
        } else {
            listener.onSetupFinished(result, null);
        }
    }

    @Override
    public final void purchase(final Activity activity, final String itemSKU, final PurchaseCallback callback) {
        launchPurchase(activity, itemSKU, "inapp", new PurchaseFinishedListener(this, itemSKU, callback));
    }

    /**
     * Subclasses start the store's purchase flow for the key and item type and report the outcome
     * through the listener.
     */
    protected abstract void launchPurchase(
            final Activity activity, final String key, final String itemType,
            final OnPurchaseFinishedListener listener
    );
}
