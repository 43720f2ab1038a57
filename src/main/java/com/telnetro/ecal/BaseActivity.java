/*
 * Routes activity results to registered handlers before the superclass sees them. Handlers are
 * kept in registration order, and onActivityResult offers each result to them in turn. The first
 * handler that returns true consumes it.
 */
package com.telnetro.ecal;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FacebookActivity implements ResultListenerRegistry {

    private final List<ActivityResultHandler> listeners = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Duplicates are allowed, so a handler added twice can be asked twice; remove drops only
        // the first match.
        for (ActivityResultHandler listener : listeners) {
            if (listener.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void addActivityResultListener(ActivityResultHandler listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeActivityResultListener(ActivityResultHandler listener) {
        listeners.remove(listener);
    }
}
