package com.google.android.gms.wearable;

/**
 * Stand-in for the Wear data layer's DataEvent: a data item that changed.
 */
public interface DataEvent {

    DataItem getDataItem();
}
