package com.telnetro.ecal.util;

/**
 * {@link TimeProvider} that uses the System's time
 */
public final class SystemTimeProvider extends TimeBase {
    /**
     * Only the clock is defined here; every other TimeProvider method comes from TimeBase.
     */
    @Override
    public final long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
