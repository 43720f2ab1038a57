/*
 * Keeps user preferences in a private SharedPreferences file through EncryptedPreferences. Its
 * cipher is built from the KEY array, the package name and the device's ANDROID_ID. putString
 * encrypts each value and stages it on one shared editor. commit applies the staged values and
 * drops the editor. Reads go through the store.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.telnetro.util.preferences.EncryptedPreferences;
import com.telnetro.util.preferences.PreferenceCipher;

final class UserPreferencesImpl implements UserPreferences {

    // Placeholder salt; supply the real value.
    private static final byte[] KEY = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };
    private final SharedPreferences prefs;
    private final Context context;
    /**
     * Holds the editor between putString and commit; a value staged but not committed is not
     * applied.
     */
    private EncryptedPreferences store;

    UserPreferencesImpl(final Context context) {
        // Keeps the application context, so the object does not hold on to the caller's activity.
        this.context = context.getApplicationContext();

        this.prefs = this.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        final String id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final PreferenceCipher cipher = new PreferenceCipher(KEY, this.context.getPackageName(), id);
        this.store = new EncryptedPreferences(prefs, cipher);
    }

    @Override
    public final void putString(final String k, final String v) {
        final EncryptedPreferences store = this.store;
        if (store.editor == null) {
            // The editor is created on the first write after a commit, so several puts apply
            // together.
            store.editor = store.prefs.edit();
        }
        // The key is passed to encrypt with the value.
        final String encrypted = store.cipher.encrypt(v, k);
        store.editor.putString(k, encrypted);
    }

    @Override
    public final void commit() {
        final EncryptedPreferences store = this.store;
        if (store.editor != null) {
            store.editor.apply();
            // Cleared after apply, so the next putString starts a new editor.
            store.editor = null;
        }
    }

    @Override
    public final boolean isLoggedIn() {
        // Logged in means a value is stored under "user_name".
        return store.getString("user_name") != null;
    }

    @Override
    public final String getString(final String key) {
        return store.getString(key);
    }
}
