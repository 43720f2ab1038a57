/*
 * Holds the process-wide TimeProvider, which is the system clock unless reassigned.
 */
package com.telnetro.ecal.util;

public final class TimeProviderHolder {

    public static volatile TimeProvider provider = new SystemTimeProvider();

    public static TimeProvider getProvider() {
        return provider;
    }
}
