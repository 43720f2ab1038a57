/*
 * Registered through CalendarHostCallbacks.addBackPressConsumer; declares one boolean query.
 */
package com.telnetro.ecal;

public interface BackPressConsumer {
    boolean consumesBackPress();
}
