package com.telnetro.ecal.billing;

/**
 * Purchase outcomes reported to callers: success or already owned with the SKU, cancellation, or
 * failure.
 */
public interface PurchaseCallback {

    void onSuccess(String key);

    void onCancelled();

    void onAlreadyOwned(String sku);

    void onFailure();
}
