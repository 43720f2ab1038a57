package com.telnetro.ecal.util;

public class ImmutableGuard {
    boolean mutable = true;

    /**
     * @throws ImmutableInstanceException when trying to mutate object while mutable is false
     */
    public final void checkMutable() {
        if (!mutable) {
            throw new ImmutableInstanceException("immutable instance");
        }
    }
}
