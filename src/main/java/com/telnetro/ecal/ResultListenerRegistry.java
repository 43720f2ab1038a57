package com.telnetro.ecal;

/**
 * Registry of activity result listeners. Implemented by {@link BaseActivity}.
 */
public interface ResultListenerRegistry {

    /**
     * Adds an activity result listener.
     */
    void addActivityResultListener(ActivityResultHandler listener);

    /**
     * Removes an activity result listener.
     */
    void removeActivityResultListener(ActivityResultHandler listener);
}
