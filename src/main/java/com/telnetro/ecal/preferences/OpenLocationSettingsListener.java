/*
 * Opens the system location source settings from the weather location dialog and dismisses the
 * dialog in the same click.
 */
package com.telnetro.ecal.preferences;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class OpenLocationSettingsListener implements View.OnClickListener {
  OpenLocationSettingsListener(final WeatherLocationDialog fragment) {
    this.fragment = fragment;
  }

  final WeatherLocationDialog fragment;

  @Override
  public final void onClick(final View view) {
    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    fragment.startActivity(intent);
    // The dismiss comes after startActivity, which needs the fragment to still be attached.
    fragment.dismiss();
  }
}
