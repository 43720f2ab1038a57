/*
 * Mutable holder pairing a name with an int count, created only through of().
 */
package com.telnetro.ecal.util.models;

public final class StringIntPair {
    public String name;
    public int count;

    private StringIntPair(final String providedName, final int providedCount) {
        this.name = providedName;
        this.count = providedCount;
    }

    public static StringIntPair of(final String name, final int count) {
        return new StringIntPair(name, count);
    }
}
