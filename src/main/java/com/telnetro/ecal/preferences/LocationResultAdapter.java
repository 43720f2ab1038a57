/*
 * Lists weather location search results for the location dialog. When the list is empty, it shows
 * a single auto-select prompt row instead, for which getItem returns null and getItemId returns
 * -1. Otherwise each row shows a location's town and country.
 */
package com.telnetro.ecal.preferences;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.weather.api.WeatherLocation;

import java.util.ArrayList;
import java.util.List;

final class LocationResultAdapter extends BaseAdapter {

  /**
   * Constructor.
   *
   * @param fragment the dialog showing the results
   */
  LocationResultAdapter(final WeatherLocationDialog fragment) {
    super();
    this.fragment = fragment;
  }

  final WeatherLocationDialog fragment;

  /**
   * Never null, because setLocations replaces null with an empty list; a non-null list from the
   * caller is kept as it is, not copied.
   */
  private List<WeatherLocation> locations = new ArrayList<WeatherLocation>();

  public final void setLocations(final List<WeatherLocation> locations) {
    if (locations != null) {
      this.locations = locations;
    } else {
      this.locations = new ArrayList<WeatherLocation>();
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // For example, 0 results give 1 row (the prompt), and 3 results give 3 rows with no prompt
    // row.
    return Math.max(1, locations.size()); // first prompt is to use auto select a location
  }

  @Override
  public Object getItem(final int position) {
    if (position == 0 && locations.size() == 0) {
      return null; // this is the auto select prompt
    } else {
      return locations.get(position);
    }
  }

  @Override
  public long getItemId(final int position) {
    if (position == 0 && locations.size() == 0) {
      return -1;
    } else {
      // Ids come from the woeid's hash, so two results with the same woeid share an id.
      return locations.get(position).woeid.hashCode();
    }
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.list_item_weather_location_result, parent, false);
    }

    // Uses the same test as getItem, so the prompt row never calls locations.get on an empty list.
    if (position == 0 && locations.size() == 0) {
      final TextView title = (TextView) convertView.findViewById(android.R.id.text1);
      title.setText(R.string.weather_location_auto);
      final TextView summary = (TextView) convertView.findViewById(android.R.id.text2);
      summary.setText(R.string.weather_location_auto_summary);
    } else {
      final WeatherLocation weatherLocation = locations.get(position);
      final TextView title = (TextView) convertView.findViewById(android.R.id.text1);
      title.setText(weatherLocation.town);
      final TextView summary = (TextView) convertView.findViewById(android.R.id.text2);
      summary.setText(weatherLocation.country);
    }
    return convertView;
  }
}
