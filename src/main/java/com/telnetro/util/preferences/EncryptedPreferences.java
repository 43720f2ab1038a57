package com.telnetro.util.preferences;

import android.content.SharedPreferences;

/** SharedPreferences whose values are stored encrypted by a {@link PreferenceCipher}. */
public final class EncryptedPreferences {

    public final SharedPreferences prefs;
    public final PreferenceCipher cipher;
    public SharedPreferences.Editor editor;

    public EncryptedPreferences(final SharedPreferences prefs, final PreferenceCipher cipher) {
        this.prefs = prefs;
        this.cipher = cipher;
    }

    /** The decrypted value of key, or null when none is stored. */
    public String getString(final String key) {
        return this.cipher.decrypt(this.prefs.getString(key, null), key);
    }
}
