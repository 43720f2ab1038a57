package com.telnetro.ecal.billing.iab.util;

/** The response code of a billing call (0 is success) and a message for the log. */
public final class BillingCheckResult {

    public final int response;
    public final String message;

    public BillingCheckResult(final int response, final String message) {
        this.response = response;
        this.message = message + " (response: " + InAppBilling.getResponseDescription(response) + ")";
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    @Override
    public String toString() {
        return "BillingCheckResult: " + this.message;
    }
}
