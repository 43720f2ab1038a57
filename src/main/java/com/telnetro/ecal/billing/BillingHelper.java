/*
 * Lifecycle of a billing helper: startSetup begins connecting to billing, and dispose releases the
 * connection.
 */
package com.telnetro.ecal.billing;

public interface BillingHelper {

    void startSetup();

    void dispose();
}
