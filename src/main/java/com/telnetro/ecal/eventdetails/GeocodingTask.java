/*
 * Resolves a location text to at most one address on a background thread and hands the result to
 * the location view.
 */
package com.telnetro.ecal.eventdetails;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Converts location descriptions to real-world addresses.
 */
final class GeocodingTask extends AsyncTask
{
    private Context mContext;
    final EventDetailsLocationView locationView;

    @Override
    protected final Object doInBackground(Object[] address)
    {
        // The first string passed to execute is the location text; any further strings are
        // ignored.
        List<Address> result = geocode((String[]) address);
        return result;
    }

    @Override
    protected final void onPostExecute(Object addresses)
    {
        // The list is null after a failed lookup. Both fields are set before showAddresses so that
        // it reads the finished state.
        this.locationView.addresses = (List<Address>) addresses;
        this.locationView.geocodingDone = true;
        this.locationView.showAddresses();
    }

    public GeocodingTask(EventDetailsLocationView locationView, Context c)
    {
        super();
        this.locationView = locationView;
        mContext = c;
    }

    private List<Address> geocode(String... location)
    {
        // A task cancelled before it runs returns null without creating a Geocoder; AsyncTask then
        // calls onCancelled instead of onPostExecute.
        if (!isCancelled())
        {
            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            String address = location[0];

            try
            {
                addresses = geocoder.getFromLocationName(address, 1);
            } catch (IOException e)
            {
                Log.e("EventDetailLocationView", "GeocodingTask: ", e);
            }

            return addresses;
        }

        return null;
    }
}
