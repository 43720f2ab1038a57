package com.telnetro.ecal.billing;

import com.telnetro.ecal.billing.iab.util.BillingCheckResult;

/**
 * Receives the billing setup result with the provider to use, which BaseBillingHelper passes as
 * null when setup failed.
 */
public interface SetupListener {

    void onSetupFinished(BillingCheckResult result, BillingProvider provider);
}
