package com.telnetro.ecal.billing.iab.util;

/** A billing call that failed. */
public final class BillingException extends Exception {

    public BillingException(final String message) {
        super(message);
    }
}
