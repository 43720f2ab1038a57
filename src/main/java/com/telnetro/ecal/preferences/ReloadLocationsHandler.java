/*
 * On any message, restarts loader 0 with the dialog's current query stored under "query" in a
 * bundle, with the dialog acting as the loader callbacks.
 */
package com.telnetro.ecal.preferences;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ReloadLocationsHandler extends Handler {

  ReloadLocationsHandler(final WeatherLocationDialog fragment) {
    super();
    this.fragment = fragment;
  }

  final WeatherLocationDialog fragment;

  @Override
  public final void handleMessage(final Message msg) {
    final Bundle bundle = new Bundle();
    bundle.putString("query", fragment.query);
    fragment.getLoaderManager().restartLoader(0, bundle, fragment);
  }
}
