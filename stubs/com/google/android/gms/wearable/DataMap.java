package com.google.android.gms.wearable;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Set;

/**
 * Stand-in for the Wear data layer's DataMap: a map of named values that crosses between the
 * devices as bytes (here a marshalled Bundle). A nested DataMap is kept as a Bundle.
 */
public class DataMap {

    private final Bundle values;

    public DataMap() {
        this(new Bundle());
    }

    private DataMap(Bundle values) {
        this.values = values;
    }

    public static DataMap fromByteArray(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return new DataMap(parcel.readBundle(DataMap.class.getClassLoader()));
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Parcel.marshall output is not meant for persistent storage, as its format can change between
     * platform versions, unlike the library's DataMap bytes, which the data layer syncs between
     * devices.
     */
    public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(values);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public void putLong(String key, long value) {
        values.putLong(key, value);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        values.putBundle(key, value.values);
    }

    public long getLong(String key) {
        return values.getLong(key);
    }

    public int getInt(String key) {
        return values.getInt(key);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public boolean getBoolean(String key) {
        return values.getBoolean(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Object value = values.get(key);
        return (T) (value instanceof Bundle ? new DataMap((Bundle) value) : value);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
