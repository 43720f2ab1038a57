/*
 * Notified after a delete or cancellation changes the calendar data.
 */
package com.telnetro.ecal.util;

public interface ChangeCallback {
    public void onChanged();
}
