package com.telnetro.ecal;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the system's geocoding service, which Robolectric answers only through the one
 * Geocoder instance that a test holds: a gazetteer of places ({@link #addPlace}) that
 * getFromLocationName searches for the places whose name the query holds.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    private static final List<Address> places = new ArrayList<>();

    public static void clear() {
        places.clear();
    }

    public static void addPlace(String name, double latitude, double longitude, String... addressLines) {
        Address place = new Address(Locale.getDefault());
        place.setFeatureName(name);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        for (int i = 0; i < addressLines.length; i++) {
            place.setAddressLine(i, addressLines[i]);
        }
        places.add(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> result = new ArrayList<>();
        String query = locationName.toLowerCase(Locale.ROOT);
        for (Address place : places) {
            if (result.size() < maxResults && query.contains(place.getFeatureName().toLowerCase(Locale.ROOT))) {
                result.add(place);
            }
        }
        return result;
    }
}
