package com.telnetro.ecal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class OnboardingChecker {

    /** True until the onboarding has been shown once: the first call marks it as shown. */
    public static boolean needsOnboarding(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("onboarding_shown", false)) {
            return false;
        }
        prefs.edit().putBoolean("onboarding_shown", true).apply();
        return true;
    }
}
