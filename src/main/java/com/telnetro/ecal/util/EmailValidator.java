/*
 * Checks text against Android's email address pattern, and rejects null or empty input outright.
 */
package com.telnetro.ecal.util;

import android.text.TextUtils;
import android.util.Patterns;

public final class EmailValidator {
    public static boolean isValidEmail(CharSequence str) {
        return TextUtils.isEmpty(str) ? false : Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
}
