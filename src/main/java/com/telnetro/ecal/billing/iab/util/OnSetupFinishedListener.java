/*
 * Receives the outcome of billing setup, whether success or failure.
 */
package com.telnetro.ecal.billing.iab.util;

public interface OnSetupFinishedListener {

    void onSetupFinished(BillingCheckResult result);
}
