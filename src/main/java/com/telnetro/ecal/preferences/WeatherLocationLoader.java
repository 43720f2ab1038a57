/*
 * Loader that runs a WeatherService location search for a fixed query off the main thread and
 * caches the result. onStartLoading redelivers a cached list at once, and it loads again only when
 * there is no cached list or the content changed. Stopping or resetting cancels a running load.
 */
package com.telnetro.ecal.preferences;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.telnetro.ecal.weather.api.WeatherLocation;
import com.telnetro.ecal.weather.api.WeatherService;

import java.util.List;

final class WeatherLocationLoader extends AsyncTaskLoader<List<WeatherLocation>> {

  private List<WeatherLocation> locations;

  private String query;

  public WeatherLocationLoader(final String query, final Context context) {
    super(context);
    this.query = query;
  }

  public final void deliverResult(final List<WeatherLocation> locations) {
    this.locations = locations;
    // The result is cached even while stopped, but it reaches the callbacks only while the loader
    // is started.
    if (isStarted()) {
      super.deliverResult(locations);
    }
  }

  @Override
  public final List<WeatherLocation> loadInBackground() {
    return WeatherService.findLocations(query);
  }

  @Override
  protected final void onStartLoading() {
    if (locations != null) {
      deliverResult(locations);
    }
    if (takeContentChanged() || locations == null) {
      forceLoad();
    }
  }

  @Override
  protected final void onStopLoading() {
    cancelLoad();
  }

  @Override
  protected final void onReset() {
    super.onReset();
    onStopLoading();
  }
}
