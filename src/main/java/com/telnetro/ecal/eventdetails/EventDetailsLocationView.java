package com.telnetro.ecal.eventdetails;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.MapView;
import com.telnetro.ecal.R;

import java.util.List;

/**
 * The event's location as written, then the address that the geocoder finds for it (GeocodingTask)
 * and that place on the map once the map has loaded (LocationChangeListener).
 */
public final class EventDetailsLocationView extends LinearLayout {

    List<Address> addresses;
    boolean geocodingDone;
    private boolean mapLoaded;
    private TextView locationView;
    private TextView addressView;
    private MapView mapView;
    private GeocodingTask geocodingTask;

    public EventDetailsLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        locationView = (TextView) findViewById(R.id.location_text);
        addressView = (TextView) findViewById(R.id.location_address);
        mapView = (MapView) findViewById(R.id.location_map);
        mapView.setCallback(new LocationChangeListener(this));
    }

    /** Shows the location and starts geocoding it; an empty one hides the view. */
    public final void setLocation(String location) {
        if (geocodingTask != null) {
            geocodingTask.cancel(false);
        }
        addresses = null;
        geocodingDone = false;
        addressView.setVisibility(View.GONE);
        mapView.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(location)) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        locationView.setText(location);
        geocodingTask = new GeocodingTask(this, getContext());
        geocodingTask.execute((Object[]) new String[] {location});
    }

    /** The first address found, its lines joined; its place on the map once the map is there. */
    final void showAddresses() {
        if (!geocodingDone || addresses == null || addresses.isEmpty()) {
            return;
        }
        Address address = addresses.get(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        addressView.setText(text);
        addressView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        if (mapLoaded && address.hasLatitude() && address.hasLongitude()) {
            mapView.setPlace(address.getLatitude(), address.getLongitude());
            mapView.setVisibility(View.VISIBLE);
        }
    }

    /** The map has loaded. */
    final void onLocationCallback() {
        mapLoaded = true;
        showAddresses();
    }
}
