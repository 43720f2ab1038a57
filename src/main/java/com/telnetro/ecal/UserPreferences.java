/*
 * Stores strings by key, groups writes until commit, and reports login state.
 */
package com.telnetro.ecal;

public interface UserPreferences {
    void putString(String key, String value);

    void commit();

    boolean isLoggedIn();

    String getString(String key);
}
