/*
 * Runs a single geocoder lookup on the lookup thread for an AddressSuggester's latest text and
 * posts the results back with the version they belong to.
 */
package com.telnetro.ecal.eventeditor;

import android.location.Address;
import android.util.Log;

import java.io.IOException;
import java.util.List;

final class LookupRunnable implements Runnable {

    final AddressSuggester suggester;

    LookupRunnable(AddressSuggester addressSuggester) {
        suggester = addressSuggester;
    }

    @Override
    public final void run() {
        String query;
        int queryVersion;
        // Text and version are read together under the lock, so the version always matches the
        // text that is looked up.
        synchronized(suggester.lock) {
            query = suggester.pendingQuery;
            queryVersion = suggester.queryVersion;
        }

        try {
            Log.d("EventEditorFragment", "lookup: (" + queryVersion + ")" + query);
            // A blocking call that asks for at most 5 matches; it runs here on the lookup thread.
            List<Address> results = suggester.geocoder.getFromLocationName(query, 5);
            Log.d("EventEditorFragment", "lookup result: " + results);

            suggester.handler.obtainMessage(0, queryVersion, 0, results).sendToTarget();
        } catch (IOException e) {
            Log.d("EventEditorFragment", "Error looking up addresses", e);
        }
    }
}
