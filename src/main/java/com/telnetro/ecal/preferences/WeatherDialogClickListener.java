package com.telnetro.ecal.preferences;

import android.content.DialogInterface;

/** The dialog click listener. */
final class WeatherDialogClickListener implements DialogInterface.OnClickListener {

    /** The fragment related to this object. */
    final WeatherSettingsFragment fragment;

    /**
     * Creates an OnClickListener that can call {@link WeatherSettingsFragment#setUnit(int)}.
     * 
     * @param weatherSettingsFragment
     *            the fragment related to this object.
     */
    WeatherDialogClickListener(WeatherSettingsFragment weatherSettingsFragment) {
        fragment = weatherSettingsFragment;
    }

    /**
     * Passes the selected item to the fragment's {@link WeatherSettingsFragment#setUnit(int)} method and dismisses the dialog.
     * 
     * @param which
     *            The index of the selected item.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the index of the chosen item in the dialog list. It is passed unchanged as the
        // unit.
        fragment.setUnit(which);
        // Dismissed after every choice, so the dialog never stays open once an item is picked.
        dialog.dismiss();
    }
}
