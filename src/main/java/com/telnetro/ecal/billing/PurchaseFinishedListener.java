/*
 * Translates a raw purchase result into one PurchaseCallback call for the SKU it was created with.
 * Success goes to onSuccess, and a failure is split by response code into cancelled for -1005,
 * already owned for 7, or a generic failure that also logs the code's description.
 */
package com.telnetro.ecal.billing;

import android.util.Log;

import com.telnetro.ecal.billing.iab.util.BillingCheckResult;
import com.telnetro.ecal.billing.iab.util.InAppBilling;
import com.telnetro.ecal.billing.iab.util.OnPurchaseFinishedListener;
import com.telnetro.ecal.billing.iab.util.Purchase;

final class PurchaseFinishedListener implements OnPurchaseFinishedListener {

    final BaseBillingHelper owner;
    final String sku;
    final PurchaseCallback callback;

    PurchaseFinishedListener(final BaseBillingHelper owner, final String sku, final PurchaseCallback callback) {
        this.owner = owner;
        this.sku = sku;
        this.callback = callback;
    }

    @Override
    public void onPurchaseFinished(BillingCheckResult result, Purchase purchase) {
        // The SKU captured at construction is what gets reported, since purchase is null on the
        // failure paths of GoogleBillingHelper.launchPurchase.
        String key = sku;
        PurchaseCallback callback = this.callback;
        Log.v("iab", "onIabPurchaseFinished: " + result.message + ": " + purchase);
        if (!result.isSuccess()) {
            Log.e("iab", "failure: " + result.message);
            if (result.response == -1005) {
                callback.onCancelled();
            } else if (result.response == 7) {
                callback.onAlreadyOwned(key);
            } else {
                Log.e("InAppPurchaseHelper", "Error during purchase: " + InAppBilling.getResponseDescription(result.response));
                callback.onFailure();
            }
        } else {
            callback.onSuccess(key);
        }
    }
}
