package com.telnetro.ecal;

import java.util.Comparator;

/**
 * Orders ascending by getStartMillis; equal values compare as equal.
 */
public final class StartTimeComparator implements Comparator {

    @Override
    public final int compare(Object o, Object o2) {
        EventInfo e1 = (EventInfo)o;
        EventInfo e2 = (EventInfo)o2;
        return EventLoaderHelper.compareLongs(e1.getStartMillis(), e2.getStartMillis());
    }
}
