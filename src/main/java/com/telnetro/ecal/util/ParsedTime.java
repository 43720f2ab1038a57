/*
 * Creates a Time in the given time zone; its setToNow takes the current time from the owning
 * TimeBase clock.
 */
package com.telnetro.ecal.util;

import android.text.format.Time;

final class ParsedTime extends Time {
   final TimeBase outer; 

    ParsedTime(TimeBase timeBase,String string) {
        super(string);
        outer = timeBase;
    }
   
    @Override
    public final void setToNow() {
        set(outer.currentTimeMillis());
    }
}
