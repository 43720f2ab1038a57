package com.telnetro.ecal.util;

/**
 * Maps integers to longs. Keys are kept sorted in an array and looked up
 * with a binary search, which avoids auto-boxing keys and values.
 */
public final class SparseLongArray implements Cloneable {
    private int[] keys;
    private long[] values;
    /**
     * keys[0..size) are sorted ascending with no duplicates; slots from size onward are unused.
     */
    public int size;

    @Override
    public final Object clone() {
        return copy();
    }

    public SparseLongArray() {
        this(10);
    }

    private SparseLongArray(int initialCapacity) {
        int newSize = ArrayCapacity.idealSize(initialCapacity);
        this.keys = new int[newSize];
        this.values = new long[newSize];
        this.size = 0;
    }

    /**
     * The arrays are copied, so the clone and the original never share storage. The class
     * implements Cloneable, so the catch is not reached.
     */
    private SparseLongArray copy() {
        SparseLongArray clone = null;
        try {
            clone = (SparseLongArray)super.clone();
            clone.keys = ((int[])this.keys.clone());
            clone.values = ((long[])this.values.clone());
        } catch (CloneNotSupportedException ignored) {}

        return clone;
    }

    /**
     * Gets the long mapped from the specified key, or <code>0</code>
     * if no such mapping has been made.
     */
    public final long get(int key) {
        int i = binarySearch(this.keys, this.size, key);

        long result = 0L;
        if (i >= 0) {
            result = this.values[i];
        }

        return result;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public final void put(int key, long value) {
        int i = binarySearch(this.keys, this.size, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            // Same as ~i: turns the complement back into the insertion index. For example, -3
            // becomes 2.
            i ^= 0xFFFFFFFF;

            // Grows only when full, copying both old arrays whole.
            if (this.size >= this.keys.length) {
                int n = ArrayCapacity.idealSize(this.size + 1);

                int[] nkeys = new int[n];
                long[] nvalues = new long[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shift the tail right by one slot to free index i, keeping keys sorted.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size += 1;
        }
    }

    /**
     * Returns the index of the value, or the bitwise complement of the
     * insertion point if it is not present.
     */
    private static int binarySearch(int[] a, int size, long value) {
        // lo and hi start just outside the range. The loop keeps a[lo] < value <= a[hi], so it
        // ends with hi at the first key not less than value.
        int lo = -1;
        int hi = size;

        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;

            if (a[mid] < value) {
                lo = mid;
            } else {
                hi = mid;
            }
        }

        // Past the end: for example, size 4 with every key smaller returns ~4 = -5.
        if (hi == size) {
            hi = ~size;
        } else if (a[hi] != value) {
            hi ^= 0xFFFFFFFF;
        }

        return hi;
    }
}
