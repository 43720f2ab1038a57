package com.telnetro.ecal.util;

import android.text.format.Time;

/**
 * A Time whose {@code setToNow()} reads the clock of the owning {@link TimeBase}.
 */
final class ClockTime extends Time {

           final TimeBase outer;

    /**
     * A Time whose setToNow follows the owner's clock, not the device's.
     */
    ClockTime(TimeBase timeBase) {

        outer = timeBase;
    }

    @Override
    public final void setToNow() {
        set(outer.currentTimeMillis());
    }
}
