/*
 * Offers address completions for an AutoCompleteTextView by geocoding the typed text on a
 * background HandlerThread. Each text change stores the text and bumps a version counter under
 * lock. It then re-posts one LookupRunnable with a 500 ms delay, so a lookup runs only after a
 * pause in typing. The runnable sends its results back through handler, tagged with the version it
 * read, and handleMessage drops them if the text has changed since. When no Geocoder is present,
 * no thread, handler or adapter is created, and afterTextChanged returns at once.
 */
package com.telnetro.ecal.eventeditor;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import java.util.List;
import java.util.Locale;

final class AddressSuggester implements Handler.Callback, TextWatcher {

    final EventEditorFragment fragment;
    /**
     * Guards pendingQuery and queryVersion, which the UI thread writes and the lookup thread
     * reads.
     */
    final Object lock = new Object();
    String pendingQuery;
    /**
     * Incremented on every text change; a result list is shown only if it carries this same value.
     */
    int queryVersion;
    HandlerThread lookupThread;
    Handler lookupHandler;
    final Handler handler;
    final Geocoder geocoder;
    final AutoCompleteTextView autoCompleteView;
    EmptyFilterArrayAdapter adapter;

    /**
     * One shared instance, so that removeCallbacks can cancel a lookup that is still waiting to
     * run.
     */
    private Runnable lookupTask = new LookupRunnable(this);

    AddressSuggester(EventEditorFragment eventEditorFragment, AutoCompleteTextView autoCompleteTV) {
        fragment = eventEditorFragment;
        autoCompleteView = autoCompleteTV;

        if (! Geocoder.isPresent()) {
            handler = null;
            geocoder = null;
        } else {
            geocoder = new Geocoder(fragment.getActivity(), Locale.getDefault());
            lookupThread = new HandlerThread("geocoder-thread");
            lookupThread.start();
            lookupHandler = new Handler(lookupThread.getLooper());
            // Built on the constructing thread's looper with this as callback, so lookup results
            // arrive in handleMessage on that thread.
            handler = new Handler(this);
            adapter = new EmptyFilterArrayAdapter(fragment.getHostContext());
            autoCompleteTV.setAdapter(adapter);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (geocoder == null) {
            return;
        }

        synchronized (lock) {
            pendingQuery = String.valueOf(editable);
            queryVersion++;
        }
        // Cancelling first restarts the delay: typing "ma" and then "mai" within 500 ms gives a
        // single lookup, for "mai".
        lookupHandler.removeCallbacks(lookupTask);
        lookupHandler.postDelayed(lookupTask, 500);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // obj is the list from getFromLocationName and arg1 is the version the runnable read with
        // its query.
        List<Address> results = (List<Address>) msg.obj;
        int version = msg.arg1;

        Log.d("EventEditorFragment", "Got message: " + results
                + "(" + version + ")");

        int currentQueryVersion;
        synchronized (lock) {
            currentQueryVersion = queryVersion;
        }

        // A newer query was started after this lookup, so its results are stale.
        if (version != currentQueryVersion) {
            return true;
        }

        StringBuilder addressBuilder = new StringBuilder();
        // The adapter is refilled only while the field has focus; otherwise the fresh results are
        // discarded.
        if (autoCompleteView.hasFocus()) {
            adapter.clear();
            adapter.setNotifyOnChange(false);
            for (Address address : results) {
                addressBuilder.setLength(0);
                // Address lines are joined with ", ", so "1 Main St" and "Springfield" become "1
                // Main St, Springfield"; an address with no lines has index -1, builds an empty
                // string and is skipped.
                int maxLine = address.getMaxAddressLineIndex();
                for (int i = 0; i <= maxLine; i++) {
                    if (addressBuilder.length() > 0) {
                        addressBuilder.append(", ");
                    }
                    addressBuilder.append(address.getAddressLine(i));
                }
                if (addressBuilder.length() != 0) {
                    adapter.add(addressBuilder.toString());
                }
            }
            adapter.notifyDataSetChanged();
        }

        return false;
    }
}
