/*
 * Checks that values written through the shared UserPreferences instance are stored encrypted in
 * the user_preferences shared preferences, yet read back as written by a separate
 * UserPreferencesImpl on the same context; StandIns.register runs before each test.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    @Test
    public void storesValuesEncryptedPerKey() {
        Context context = RuntimeEnvironment.getApplication();
        UserPreferences prefs = UserPreferencesProvider.getInstance(context);
        // Nothing is stored yet, so the user counts as logged out.
        assertFalse(prefs.isLoggedIn());
        prefs.putString("user_name", "Ada Lovelace");
        prefs.putString("user_email_address", "ada@example.org");
        // Only after commit can the raw preferences below see both values.
        prefs.commit();

        SharedPreferences raw = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String stored = raw.getString("user_name", null);
        // The stored form of the name must not hold the plain text.
        assertFalse(stored.contains("Ada"));
        // a fresh reader with the same salt and device decrypts it; a value moved to another key does not
        UserPreferences reader = new UserPreferencesImpl(context);
        assertTrue(reader.isLoggedIn());
        assertEquals("ada@example.org", reader.getString("user_email_address"));
        raw.edit().putString("user_type", stored).commit();
        assertNull(reader.getString("user_type"));
    }
}
