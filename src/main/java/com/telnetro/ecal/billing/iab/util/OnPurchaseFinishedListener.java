package com.telnetro.ecal.billing.iab.util;

public interface OnPurchaseFinishedListener {

    /** purchase is null unless the result is a success. */
    void onPurchaseFinished(BillingCheckResult result, Purchase purchase);
}
