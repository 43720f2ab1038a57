package com.telnetro.ecal.util;

/** A TimeProvider whose clock a test sets. */
public final class TestClock extends TimeBase {

    public long now = System.currentTimeMillis();

    @Override
    public long currentTimeMillis() {
        return now;
    }
}
