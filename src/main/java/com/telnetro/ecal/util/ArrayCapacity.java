package com.telnetro.ecal.util;

/**
 * Array helpers beside ArrayAppendUtils: the size to grow an array to, and lookups in int and
 * string arrays.
 */
public final class ArrayCapacity {

    /**
     * The smallest size of at least {@code need} whose 8-byte entries, with a 12-byte array
     * header, fill a power of two bytes.
     */
    public static int idealSize(int need) {
        int bytes = need * 8;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 8;
    }

    public static boolean contains(int[] array, int value) {
        return indexOf(array, value) >= 0;
    }

    public static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** A copy of the drawable states without state_selected. */
    public static int[] copyStates(int[] states) {
        int selected = indexOf(states, android.R.attr.state_selected);
        if (selected < 0) {
            return states.clone();
        }
        int[] copy = new int[states.length - 1];
        System.arraycopy(states, 0, copy, 0, selected);
        System.arraycopy(states, selected + 1, copy, selected, copy.length - selected);
        return copy;
    }

    private static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
