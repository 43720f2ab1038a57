/*
 * Copies a given Time; its setToNow takes the current time from the owning TimeBase clock.
 */
package com.telnetro.ecal.util;

import android.text.format.Time;

final class CopyTime extends Time {
   final TimeBase outer;

    CopyTime(TimeBase timeBase,Time time) {
        super(time);
        outer = timeBase;
    }
   
    @Override
    public final void setToNow() {
        set(outer.currentTimeMillis());
    }
    
}
