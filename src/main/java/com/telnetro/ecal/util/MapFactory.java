/*
 * Creates an empty map, using ArrayMap on API 19 and later and HashMap on older platforms.
 */
package com.telnetro.ecal.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.Map;

public final class MapFactory {
    /**
     * Checked once, when the class loads.
     */
    private static final boolean useArrayMap = Build.VERSION.SDK_INT >= 19;

    @TargetApi(19)
    public static <K, V> Map<K, V> newMap() {
        return useArrayMap ? new ArrayMap<K, V>() : new HashMap<K, V>();
    }
}
