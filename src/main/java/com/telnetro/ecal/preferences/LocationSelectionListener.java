/*
 * Callback that receives a location query as text.
 */
package com.telnetro.ecal.preferences;

public interface LocationSelectionListener {
  void onLocationSelected(final String query);
}
