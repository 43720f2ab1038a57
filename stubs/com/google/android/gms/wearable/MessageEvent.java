package com.google.android.gms.wearable;

/**
 * Stand-in for the Wear data layer's MessageEvent: a message that a listener received.
 */
public interface MessageEvent {

    String getPath();

    byte[] getData();
}
