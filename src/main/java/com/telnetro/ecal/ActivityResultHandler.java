/*
 * Declares one boolean callback taking a request code, a result code and a result Intent.
 */
package com.telnetro.ecal;

import android.content.Intent;

public interface ActivityResultHandler {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
